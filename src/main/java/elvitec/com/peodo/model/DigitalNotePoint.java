package elvitec.com.peodo.model;

/**
 * One pen point: coordinates x, y and pressure p.
 */
public class DigitalNotePoint {
	private int x;
	private int y;
	private int p;

	public DigitalNotePoint(int x, int y, int p) {
		this.x = x;
		this.y = y;
		this.p = p;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getP() {
		return p;
	}
}
