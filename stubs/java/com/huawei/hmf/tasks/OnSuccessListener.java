package com.huawei.hmf.tasks;

/** Stand-in for Huawei HMS (not on Maven Central): a task's success listener. */
public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
