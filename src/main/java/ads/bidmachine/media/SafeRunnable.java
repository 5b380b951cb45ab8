/*
 * A Runnable whose run calls doWork, then logs and swallows any Throwable, so implementers supply
 * only doWork.
 */
package ads.bidmachine.media;

import utils.Logger;

public interface SafeRunnable extends Runnable{
	@Override
	default void run(){
		try{
			doWork();
		} catch(Throwable throwable){
			// Logging is guarded too, so run never throws.
			try{
				Logger.error(throwable);
			} catch(Throwable unused){
				
			}
		}
	}

	void doWork();
}
