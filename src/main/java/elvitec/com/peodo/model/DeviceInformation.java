/*
 * Holds seven independent String values that describe a device, each with its own setter and
 * getter. No value is checked or derived from another, and every field stays null until it is set.
 */
package elvitec.com.peodo.model;

public class DeviceInformation {
	private String ManufaturerName;
	private String ModelNumber;
	private String SerialNumber;
	private String FWRevision;
	private String SWRevision;
	private String PnPID;
	/**
	 * Stored exactly as given, including null or empty values.
	 */
	private String DeviceID;

	public void setManufaturerName(String manufaturerName) {
		ManufaturerName = manufaturerName;
	}

	public void setModelNumber(String modelNumber) {
		ModelNumber = modelNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public void setFWRevision(String fWRevision) {
		FWRevision = fWRevision;
	}

	public void setSWRevision(String sWRevision) {
		SWRevision = sWRevision;
	}

	public void setPnPID(String pnPID) {
		PnPID = pnPID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getManufaturerName() {
		return ManufaturerName;
	}

	public String getModelNumber() {
		return ModelNumber;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public String getFWRevision() {
		return FWRevision;
	}

	public String getSWRevision() {
		return SWRevision;
	}

	public String getPnPID() {
		return PnPID;
	}

	public String getDeviceID() {
		return DeviceID;
	}

}
