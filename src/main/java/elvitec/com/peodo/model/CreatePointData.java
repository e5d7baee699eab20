/*
 * Parses a file of fixed 8-byte point packets into a list of DigitalNotePoint objects. Parsing
 * happens on the first getPointArrayList call, and the result stays cached until updateFilePath
 * resets it. A file that cannot be opened, a length that is not a multiple of 8, or a packet
 * missing its two 0xFF header bytes makes the list null.
 */
package elvitec.com.peodo.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import elvitec.com.peodo.ULog;
import elvitec.com.peodo.digitalNote.IntegerCompute;

public class CreatePointData {
	private final int pointDataLength = 8;
	private String filePath;
	private ArrayList<DigitalNotePoint> pointArray;

	private boolean isDataCreate = false;

	public CreatePointData(String filePath) {
		this.filePath = filePath;
		pointArray = new ArrayList<>();
	}

	public void updateFilePath(String filePath) {
		this.filePath = filePath;
		pointArray = new ArrayList<>();
		isDataCreate = false;
	}

	public ArrayList<DigitalNotePoint> getPointArrayList() {
		if (isDataCreate)
			return pointArray;
		ULog.i(this, "startTime = " + System.currentTimeMillis());
		createPoint();
		ULog.i(this, "endTime = " + System.currentTimeMillis());
		return pointArray;
	}

	// Each packet is 8 bytes: 0xFF 0xFF, then X, Y and P as two bytes each
	private void createPoint() {
		// Set before parsing so that a failed result is cached as well: later calls return the
		// same null without reading the file again.
		isDataCreate = true;
		byte[] pointData = readFile(filePath);
		// A 20-byte file fails here because 20 % 8 = 4. An empty file passes, giving zero packets
		// and an empty list.
		if (pointData == null || pointData.length % pointDataLength != 0) {
			pointArray = null;
			return;
		}
		for (int i = 0; i < pointData.length / pointDataLength; i++) {
			int index = i * pointDataLength;
			if (pointData[index + 0] != (byte) 0xFF || pointData[index + 1] != (byte) 0xFF) {
				pointArray = null;
				return ;
			} else {
				int X = new IntegerCompute(pointData).getIntValue(IntegerCompute.FORMAT_UINT16, index + 2);
				int Y = new IntegerCompute(pointData).getIntValue(IntegerCompute.FORMAT_UINT16, index + 4);
				int P = new IntegerCompute(pointData).getIntValue(IntegerCompute.FORMAT_UINT16, index + 6);
				pointArray.add(new DigitalNotePoint(X, Y, P));
			}

		}
	}

	private byte[] readFile(String fileName) {
		byte[] buffer = null;
		try (FileInputStream fis = new FileInputStream(new File(fileName))) { // 读完或出错都关闭
			buffer = new byte[fis.available()];
			fis.read(buffer);// 读取数据
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Null only if the stream could not be opened or sized.
		return buffer;
	}
}
