/*
 * Worker thread that repeatedly takes the next task from the loader's shared wait queue under
 * LOCK_OBJ, runs it, and then removes it from the running list. It waits on LOCK_OBJ while the
 * queue is empty. It ends when shutdown is set and the queue is drained, or when it wakes to find
 * more threads than maxThreads.
 */
package cvj2.app.file.imgload;

import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.util.Log;

public class BackgroundImageLoaderThread extends Thread{
	/**
	 * Gives successive threads the names ImgLd-0, ImgLd-1, and so on.
	 */
	private static int threadId=0;   //スレッド識別番号
	
	BackgroundImageLoaderThread(){
		String name="ImgLd-"+threadId++;
		Log.start(name);
		setName(name);
		setDaemon(true);                   //このスレッドが残っていてもJVMが終了できるように
		setPriority(Thread.NORM_PRIORITY-1);  //スレッド優先順位は通常より1つ弱め
	}
	

	@Override
	public void run(){
		try{
			Log.d("start thread");
			while(true){
				BackgroundImageLoaderTask task=getWaitTask();   //タスクがなければ通知があるまで待つ
				if(task==null){ Log.d("end thread"); return; } //このスレッドは終了する
				try{
					Log.d("start task: ",task);
					task.run();
					Log.d("end task: ",task);
				}catch(Throwable e){
					Log.e("abend task: ",task); Log.e(e);
					GlobalErrorHandler.instance().setFatalMessage("画像ロード中にプログラム内部エラーが発生しました",e);
				}finally{
					removeFromRunTaskList(task);
				}
			}
		}catch(Throwable e){
			Log.d("abend thread");Log.e(e);
			GlobalErrorHandler.instance().setFatalMessage("バックグラウンド画像読み込みスレッドでプログラム内部エラーが発生しました",e);
		}finally{
			// On exit, wakes one waiting thread so it re-checks the queue, shutdown and thread
			// count.
			synchronized(BackgroundImageLoader.instance().LOCK_OBJ){
				BackgroundImageLoader.instance().LOCK_OBJ.notify();  //待機中のスレッドに通知する
			}
		}
	}
	
	/**
	 * 次に処理すべきタスクを取り出す
	 * @return タスク、スレッドを終了するならnull
	 * @throws InterruptedException
	 */
	private BackgroundImageLoaderTask getWaitTask() throws InterruptedException{
		BackgroundImageLoader loader=BackgroundImageLoader.instance();
		synchronized(loader.LOCK_OBJ){
			while(true){
				// Moves the task from both wait collections to runTasks in one lock hold, keeping
				// the wait collections the same size.
				if(loader.waitQueue.size()!=0){
					assert loader.waitTasks.size()==loader.waitQueue.size();
					BackgroundImageLoaderTask task=loader.waitQueue.remove();
					assert task!=null;
					loader.waitTasks.remove(task);
					assert loader.waitTasks.size()==loader.waitQueue.size();
					loader.runTasks.add(task);
					return task;
				}
				// Shutdown takes effect only after the queue is empty.
				if(loader.isShutdown){ return null; }
				loader.LOCK_OBJ.wait(); //通知があるまで待つ
				
				// Checked only after a wake-up; with maxThreads 2 and 3 threads, a woken thread
				// removes itself and ends.
				if(!checkMaxThreadNum()){ return null; }
			}
		}
	}
	
	/**
	 * 実行中タスクリストからタスクを削除する
	 */
	private void removeFromRunTaskList(BackgroundImageLoaderTask task){
		BackgroundImageLoader loader=BackgroundImageLoader.instance();
		synchronized(loader.LOCK_OBJ){
			boolean b=loader.runTasks.remove(task);
			assert b;
		}
	}
	
	/**
	 * スレッド数が上限を超えていたらこのスレッドをスレッドリストから削除する
	 * @return スレッドを続けるならtrue、終了するならfalse
	 */
	private boolean checkMaxThreadNum(){
		BackgroundImageLoader loader=BackgroundImageLoader.instance();
		if(loader.maxThreads>=loader.threads.size()){ return true; }
		Log.d("スレッド最大数が縮小していたので、このスレッドを終了します");
		boolean b=loader.threads.remove(this);
		assert b;
		return false;
	}
	
}
