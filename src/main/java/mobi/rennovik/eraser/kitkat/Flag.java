/*
 * Holds a progress stage, one of three constants starting at INIT_PROGRESS, plus a delete-all flag
 * that starts true; the is* checks compare the stage exactly, so setProgress with any other int
 * makes all three false.
 */
package mobi.rennovik.eraser.kitkat;

public class Flag {
	public static final int INIT_PROGRESS = 0;
	public static final int WAIT_SET = 1;
	public static final int WAIT_RESET = 2;

	private int progress = INIT_PROGRESS;

	private boolean isDeleteAll = true;

	public Flag() {

	}

	public Flag(int progress) {
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isInitProgress() {
		return getProgress() == INIT_PROGRESS;
	}

	public boolean isWaitSet() {
		return getProgress() == WAIT_SET;
	}

	public boolean isWaitReset() {
		return getProgress() == WAIT_RESET;
	}
	
	public boolean isDeleteAll(){
		return isDeleteAll;
	}
	
	public void setDeleteAll(boolean isAll) {
		isDeleteAll = isAll;
	}

}
