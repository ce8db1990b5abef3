/*
 * Carries the outcome of a remote call as a status word plus a free-text description. Running and
 * candidate-fail are checked by comparing strings. Success, fail and warning are decided by the
 * integer codes that UprrApiPropConfig maps each status to.
 */
package com.renvotro.core.api.hessian;

import java.io.Serializable;

/**
 * 远程接口调用结果.
 * 
 * status : 调用是否成功,可用状态参见静态变量
 * stautsDesc: 调用结果描述
 *
 */
public class RemoteCallResult implements Serializable {
	private static final long serialVersionUID = -2515566939758246306L;
	/**
     * 成功执行
     */
    public static final String RESULT_STATUS_SUCCESS = "success";
    /**
     * 执行失败
    */
    public static final String RESULT_STATUS_FAIL = "fail";
    /**
     * 警告性失败
     */
    public static final String RESULT_STATUS_WARNING = "warning";
    /**
     * 任务正在运行中
     */
    public static final String RESULT_STATUS_RUNNING = "running";
    /**
     * 候选失败
     */
    public static final String RESULT_STATUS_CANDIDATE_FAIL = "candidateFail";
	private String status;
	/**
	 * Shared instances: every caller of these getters gets the same object, so a description set
	 * on one is seen by all of them.
	 */
	private static RemoteCallResult candidateFailRR = new RemoteCallResult(
			RESULT_STATUS_CANDIDATE_FAIL);
	private static RemoteCallResult runningRR = new RemoteCallResult(RESULT_STATUS_RUNNING);
	private String stautsDesc;

	public static RemoteCallResult getRunningResult() {
		return runningRR;
	}

	public static RemoteCallResult getCandidateFailResult() {
		return candidateFailRR;
	}

	public boolean isCandidateFail() {
		// Compares the raw status string; no code mapping is involved.
		return status.equals(RESULT_STATUS_CANDIDATE_FAIL);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only status is hashed, matching equals, which ignores stautsDesc. A status s gives 31 +
		// s.hashCode(), and a null status gives 31.
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final RemoteCallResult other = (RemoteCallResult) obj;
		if (status == null) {
			if (other.status != null)
				return false;
		} else if (!status.equals(other.status))
			return false;
		return true;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * 构造返回值，需要与 {#{@link UprrApiPropConfig#returnCodeMapping}.keySet()}匹配
	 * @param status 需要与 {#{@link UprrApiPropConfig#returnCodeMapping}.keySet()}匹配
	 */
	public RemoteCallResult(String status) {
		this.status = status;
	}

	public boolean isRunning() {
		return status.equals(RESULT_STATUS_RUNNING);
	}

	public int getStautsCode() {
		// Looks the status up in the configured mapping and parses it. A status missing from the
		// mapping makes Integer.parseInt receive null and throw NumberFormatException.
		return UprrApiPropConfig.getReturnCode(status);
	}

	public boolean isFail() {
		// Compared by number, not by word, so any status configured with the same code as fail
		// also counts as failed. The same holds for success and warning below.
		if (this.getStautsCode() == UprrApiPropConfig.getFailCode())
			return true;
		return false;
	}

	public boolean isSuccess() {
		if (this.getStautsCode() == UprrApiPropConfig.getSuccessCode())
			return true;
		return false;
	}

	public boolean isWarning() {
		if (this.getStautsCode() == UprrApiPropConfig.getWarningCode())
			return true;
		return false;

	}

	@Override
	public String toString() {
		return "RemoteCallResult [status=" + status + ", stautsDesc="
				+ stautsDesc + "]";
	}

	public String getStautsDesc() {
		return stautsDesc;
	}

	public void setStautsDesc(String stautsDesc) {
		this.stautsDesc = stautsDesc;
	}

}
