/*
 * One step of flow history; pingProcessXML_WS renders these six fields as one table row.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

/**
 * 流程记录的一步
 */
public class FlowInfoModel {
	public String ActivityName;
	public String HandleUserName;
	public String OperationName;
	public String ReceiveDateTime;
	public String HandleDateTime;
	public String Opinion;
}
