/*
 * Holds only the step's name; no guid is kept.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

/**
 * 可退回的步骤
 */
public class PreStepInfoModel {
	public String StepName;
}
