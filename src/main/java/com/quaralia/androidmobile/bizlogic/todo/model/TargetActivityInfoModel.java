/*
 * A target activity of an operation with its default and allowed transactors; its hash code is
 * remapped so it can serve as an Android view id.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 操作的目标活动
 */
public class TargetActivityInfoModel implements Serializable {
	public String ActivityGuid;
	public String ActivityName;
	public String Is_TargetTransactor_Editable;
	public String TransactorAllowMaxCount;
	public List<TransactorModel> DefaultTransactorList;
	public List<TransactorModel> TransactorFilterList;

	/**
	 * TodoStandardNextStepView uses the hash as a view id and as a setTag key, which Android only
	 * takes in the resource-id range (top byte 2 or more), so the identity hash is moved there.
	 */
	@Override
	public int hashCode() {
		// Example: identity hash 0x12345678 keeps its low bits 0x345678 and becomes 0x7e345678.
		return 0x7e000000 | (super.hashCode() & 0xffffff);
	}
}
