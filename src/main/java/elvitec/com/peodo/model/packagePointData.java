package elvitec.com.peodo.model;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class packagePointData implements Runnable {
	private Thread threadTransfer = null;
	private ArrayList<DigitalNotePoint> pointArray = new ArrayList<>();
	private FileOutputStream fileOut;

	/**
	 * The list is copied before the thread starts, so later changes to the caller's list do not
	 * reach the file; writing runs asynchronously, and the stream is closed when it ends.
	 */
	public packagePointData(ArrayList<DigitalNotePoint> pointArray, FileOutputStream outFile) {
		threadTransfer = new Thread(this);
		for (DigitalNotePoint p : pointArray) {
			this.pointArray.add(p);
		}
		this.fileOut = outFile;
		threadTransfer.start();
	}

	@Override
	public void run() {
		for (DigitalNotePoint p : pointArray)
			try {
				// A failed write is only printed; remaining points are still written.
				fileOut.write(packagePoint(p));
			} catch (IOException e) {
				e.printStackTrace();
			}
		try {
			fileOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Packs a point into 8 bytes: 0xFF 0xFF header, then X, Y and pressure,
	 * each low byte first.
	 */
	private byte[] packagePoint(DigitalNotePoint point) {
		int x0 = point.getX();
		int y0 = point.getY();
		int Pressure = point.getP();
		byte[] pointArray = new byte[8];
		pointArray[0] = (byte) 0xff;
		pointArray[1] = (byte) 0xff;
		// Only the low 16 bits are kept: 0x1234 becomes 0x34, 0x12.
		pointArray[2] = (byte) (0xff & x0);
		pointArray[3] = (byte) ((0xff00 & x0) >> 8);
		pointArray[4] = (byte) (0xff & y0);
		pointArray[5] = (byte) ((0xff00 & y0) >> 8);
		pointArray[6] = (byte) (0xff & Pressure);
		pointArray[7] = (byte) ((0xff00 & Pressure) >> 8);
		return pointArray;
	}
}
