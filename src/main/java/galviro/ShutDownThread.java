/*
 * Thread whose run only calls TRManager.finish.
 */
package galviro;

class ShutDownThread extends Thread {
	public void run() {
		TRManager.finish(); 
	}
}
