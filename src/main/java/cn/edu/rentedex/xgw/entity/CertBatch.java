/*
 * Plain data holder for a certificate batch: an id, a name, a state string and three times (apply,
 * start and end). Each time is kept both in milliseconds and as a ready-made string.
 */
package cn.edu.rentedex.xgw.entity;

/**
 * Nothing links the two forms of a time. Setting the millisecond value leaves its string twin
 * unchanged, so callers set both to keep them consistent.
 */
public class CertBatch { 
 	//活动批次编号
 	private long batchId;
 	//活动批次名称 
 	private String name;
 	//证书批次状态
 	private String state;
 	//证书申请时间(毫秒)
 	private long applyTimeInMillions;
 	//证书申请时间
 	private String applyTime;	
 	//证书申请开始时间(毫秒)
 	private long startTimeInMillions;
 	//证书申请开始时间
 	private String startTime;
 	//证书申请结束时间(毫秒)
 	private long endTimeInMillions;
 	//证书申请结束时间
 	private String endTime;

	/**
	 * Fields start at zero or null until a setter runs, and no setter checks its value.
	 */
	public long getBatchId() {
		return batchId;
	}
	public void setBatchId(long batchId) {
		this.batchId = batchId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public long getApplyTimeInMillions() {
		return applyTimeInMillions;
	}
	public void setApplyTimeInMillions(long applyTimeInMillions) {
		this.applyTimeInMillions = applyTimeInMillions;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public long getStartTimeInMillions() {
		return startTimeInMillions;
	}
	public void setStartTimeInMillions(long startTimeInMillions) {
		this.startTimeInMillions = startTimeInMillions;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public long getEndTimeInMillions() {
		return endTimeInMillions;
	}
	public void setEndTimeInMillions(long endTimeInMillions) {
		this.endTimeInMillions = endTimeInMillions;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
