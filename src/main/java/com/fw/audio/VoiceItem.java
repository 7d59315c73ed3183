package com.fw.audio;

/** One voice recording of GetVoiceList / GetVoiceNew. */
public class VoiceItem {
	private String id;
	private String path;
	private String createTime;
	private String length;
	private boolean fromDevice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public boolean isFromDevice() {
		return fromDevice;
	}

	public void setFromDevice(boolean fromDevice) {
		this.fromDevice = fromDevice;
	}
}
