package com.huawei.hmf.tasks;

/** Stand-in for Huawei HMS (not on Maven Central): a task's failure listener. */
public interface OnFailureListener {
	void onFailure(Exception e);
}
