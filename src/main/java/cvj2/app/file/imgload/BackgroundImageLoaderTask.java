/*
 * Loads the image for one file or directory on a worker thread and places the result in a shared
 * size-limited cache, sending a status notification at each visible change. The path runs through
 * a cancel check, a thumbnail-cache lookup, and a search down first children for an image file. It
 * then reserves estimated work memory, loads the image, and applies type, rotation, size and
 * sharpness conversions before building an SWT Image. It caches the result, optionally saves a
 * thumbnail, and adds statistics. Load failures are cached as placeholder icons instead.
 * Cancellation is a volatile flag checked between steps, and tasks compare and hash by their load
 * property alone.
 */
package cvj2.app.file.imgload;

import cvj2.app.Config;
import cvj2.app.file.thumbnail.ThumbnailCache;
import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.app.gui.widgets.ListPanel;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoList;
import cvj2.img.ImageInfo;
import cvj2.img.ImageUtil;
import cvj2.img.SWTImageConverter;
import cvj2.img.converter.ImageConverter;
import cvj2.img.converter.ImageConverterRotate;
import cvj2.img.converter.ImageSharpnessConverter;
import cvj2.img.converter.ImageSizeConverter;
import cvj2.img.converter.ImageSizeConverterAffineTransform;
import cvj2.img.converter.ImageSizeConverterScaledInstance;
import cvj2.img.converter.ImageTypeConverter;
import cvj2.img.loader.ImageLoader2;
import cvj2.util.Log;
import cvj2.util.SizeCacheMap;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 画像読み込みタスク
 */
public class BackgroundImageLoaderTask implements Runnable,Comparable<BackgroundImageLoaderTask>{
	//同時に稼働しているタスク数
	public static final AtomicInteger  runningCount=new AtomicInteger(); 
	
	/**
	 * Shared counter; each constructor takes its current value as the task id, which only appears
	 * in toString.
	 */
	private static long maxTaskId=0;   //タスクの通し番号
	private long       taskId;
	/**
	 * Volatile because cancel() can be called from another thread while load() runs; load() only
	 * sees it at its next checkImageLoadCancel call.
	 */
	private volatile boolean isCanceled=false;
	private ImageLoadProperty loadProperty;
	/**
	 * Filled step by step during load with debug text, original image size and any failure
	 * message, then handed to the CachedImage stored in the cache.
	 */
	private ImageLoadResult   loadResult=new ImageLoadResult();
	private BackgroundImageLoader.Notify notify;
	private SizeCacheMap<FileInfo,CachedImage> cache;

	public BackgroundImageLoaderTask(ImageLoadProperty prop,BackgroundImageLoader.Notify notify,SizeCacheMap<FileInfo,CachedImage> cache){
		this.taskId=maxTaskId++;
		this.loadProperty=prop;
		this.notify=notify;
		this.cache=cache;
	}
	
	public ImageLoadProperty getLoadProperty(){
		return loadProperty;
	}
	
	@Override
	public void run(){
		// The finally block decrements again even when load throws, so runningCount counts only
		// tasks currently inside run.
		runningCount.incrementAndGet();
		try{
			load();
		}catch(InterruptedException e){
			// The unchecked wrapper propagates to the worker thread, whose catch of Throwable
			// reports it as a fatal error.
			throw new RuntimeException(e);
		}finally{
			runningCount.decrementAndGet();
		}
		
	}
	
	private void load() throws InterruptedException{
		Log.start(this);
		
		Config conf=Config.get();
		BackgroundImageLoader loader=BackgroundImageLoader.instance();
		FileInfo fileOrDir=loadProperty.getFileOrDir();
		
		// Set only after workMemory.get returns, so the finally block releases memory only when it
		// was actually reserved.
		boolean memoryGot=false;
		try{
			if(!checkImageLoadCancel()){ return; }    //キャンセルされていたら終了
			notify.stateChanged(fileOrDir);           //ステータス変更通知
			if(findThumbnail()){ return; }            //サムネイルキャッシュにあるならそのまま終了
			
			// A directory with no image within the configured depth ends in the folder-icon branch
			// below.
			FileInfo imgFile=findImage(fileOrDir,conf.getMainWindowThumbnailSearchDirDepth());
			if(imgFile==null){ throw new ImageNotFoundException(); }
			
			if(!checkImageLoadCancel()){ return; }    //キャンセルされていたら終了
			//メモリ予約
			long memoryReserve=getNecessaryWorkMemory(imgFile,loadProperty.getFile2());
			loadResult.convertDebugMessage.append("画像ロード時に必要な作業メモリー: "+DecimalFormat.getNumberInstance().format(memoryReserve)+" バイト");
			if(!checkImageLoadCancel()){ return; }    //キャンセルされていたら終了
			loader.workMemory.get(memoryReserve);
			memoryGot=true;
			// Reservations above the limit are still granted; this only logs them.
			if(memoryReserve>loader.workMemory.getLimit()){
				Log.w("work memory over: ",memoryReserve," ",fileOrDir);
			}
			
			//画像ロード
			if(!checkImageLoadCancel()){ return; }    //キャンセルされていたら終了
			Integer dpi=(loadProperty.getZoomRatio()==null)?null:Integer.valueOf(conf.getImageLoadPdfDpi());
			// The target size is scaled by the PDF fit ratio; for example, 800x600 with a ratio of
			// 1.5 becomes 1200x900.
			Dimension loadSize=(loadProperty.getTargetSize()==null)?null:new Dimension((int)(loadProperty.getTargetSize().width*conf.getImageLoadPdfFitZoomRatio()),(int)(loadProperty.getTargetSize().height*conf.getImageLoadPdfFitZoomRatio()));
			//サムネイル作成時は指定DPIで読み込み、読み込みサイズは指定しない
			if(loadProperty.isThumbnail()){
				dpi=conf.getImageLoadPdfDpi();
				loadSize=null;
			}
			ImageLoader2 imageLoader=new ImageLoader2();
			BufferedImage bi=imageLoader.load(imgFile,loadProperty.getFile2(),dpi,loadSize);
			// Recorded before conversions, so the sharpness step and statistics see the unrotated,
			// unscaled size.
			loadResult.originalImageInfo=new ImageInfo(bi);
			loadResult.originalImageInfos=imageLoader.getImageInfos();
			
			if(!checkImageLoadCancel()){ return; }    //キャンセルされていたら終了
			bi=createTypeConverter().cnv(bi);
			if(!checkImageLoadCancel()){ return; }    //キャンセルされていたら終了
			bi=createRotateConverter().cnv(bi);
			if(!checkImageLoadCancel()){ return; }    //キャンセルされていたら終了
			// Runs after rotation, so the fit or zoom applies to the rotated dimensions.
			bi=createSizeConverter(bi).cnv(bi);
			if(!checkImageLoadCancel()){ return; }    //キャンセルされていたら終了
			bi=createSharpnessConverter(bi,loadResult.originalImageInfo).cnv(bi);
		
			if(!checkImageLoadCancel()){ return; }    //キャンセルされていたら終了
			ImageData id=SWTImageConverter.cnv(bi);
			// Dropping the reference lets the large BufferedImage be collected before the SWT
			// Image is allocated.
			bi=null;                           //不要になった参照を外す
			if(!checkImageLoadCancel()){ return; }    //キャンセルされていたら終了
			Image img=new Image(Display.getDefault(),id);
			
			CachedImage ci=new CachedImage(loadProperty,img,false,loadResult);
			// A limit of 0 skips this check; an oversized image is still cached, and only a
			// message is shown.
			if(cache.getLimit()>0 && ci.getObjectBytes()>cache.getLimit()){
				//画像がキャッシュの上限より大きい
				String msg="現在の表示設定ではこの画像をメモリキャッシュに収めることができません。\n"
						+"  "+loadProperty.getFileOrDir()+"\n\n"
						+"この画像に必要なメモリ "+ci.getObjectBytes()+" バイト\n"
						+"キャッシュメモリ "+cache.getLimit()+" バイト\n\n"
						+"キャッシュメモリ設定、最大読み込み画像サイズ設定、最大画像拡大率設定 を見直してみてください";
				GlobalErrorHandler.instance().setErrorMessage(msg, null);
			}
			Log.d("load successful: ",this);
			// saveThumbnail asserts a positive reference count and reads the image data, so the
			// reference is held across put and save and released in the finally block.
			if(!ci.ref()){ throw new RuntimeException("program internal error"); }  //キャッシュに入れる前に参照カウントを上げておく
			try{
				cache.put(fileOrDir,ci);
				notify.stateChanged(fileOrDir);  //画像ができたのでステータス変更通知
				//サムネイルキャッシュに保存
				if(!fileOrDir.equals(imgFile) || loadProperty.isForceAddToThumbnailCache()){
					saveThumbnail(ci);
				}
			}finally{
				ci.unref();  //参照カウントを戻す
			}
			if(loadProperty.isForceAddToThumbnailCache()){
				notify.stateChanged(fileOrDir);
			}
			// Statistics are added only on the success path, not for cached thumbnails or
			// placeholders.
			setStat(imgFile,ci);
		}catch(IOException e){
			//読み込めないファイルは壊れた画像アイコンで表示する
			Log.w("load failed: ",this);Log.w(e);
			Image img=SWTResourceManager.getImage(ListPanel.class,"image_broken.png");
			loadResult.loadFailMessage="画像のロードに失敗しました";
			// The stored original size is the icon's own size, and the true flag marks the entry
			// as a placeholder.
			loadResult.originalImageInfo=new ImageInfo(0,img.getBounds().width,img.getBounds().height);
			cache.put(fileOrDir,new CachedImage(loadProperty,img,true,loadResult));
				//ステータス変更通知
			notify.stateChanged(fileOrDir);
		}catch(ImageNotFoundException e){
			//ディレクトリ内に画像が見つからない
			Log.d("image not found: ",this);
			Image img=SWTResourceManager.getImage(ListPanel.class,"folder.png");
			loadResult.loadFailMessage="";
			loadResult.originalImageInfo=new ImageInfo(0,img.getBounds().width,img.getBounds().height);
			cache.put(fileOrDir,new CachedImage(loadProperty,img,true,loadResult));
				//ステータス変更通知
			notify.stateChanged(fileOrDir);
		}catch(TooLargeImageException e){
			//大きすぎる画像ファイル
			Log.d("too large image: ",this);
			Image img=SWTResourceManager.getImage(ListPanel.class,"image_toolarge.png");
			loadResult.loadFailMessage=e.getMessage();  //"画像が大きすぎます"、"ファイルが大きすぎます"
			loadResult.originalImageInfo=new ImageInfo(0,img.getBounds().width,img.getBounds().height);
			cache.put(fileOrDir,new CachedImage(loadProperty,img,true,loadResult));
				//ステータス変更通知
			notify.stateChanged(fileOrDir);
		}catch(OutOfMemoryError e){
			//メモリー不足は致命的エラーとして通知する
			System.gc();
			Log.e("out of memory error: ",this);Log.e(e);
			Image img=SWTResourceManager.getImage(ListPanel.class,"image_toolarge.png");
			loadResult.loadFailMessage="画像ロード中にメモリー不足のシステムエラーが起きました\n(かなり深刻な状態です。システム設定を見直してみてください。)";
			loadResult.originalImageInfo=new ImageInfo(0,img.getBounds().width,img.getBounds().height);
			cache.put(fileOrDir,new CachedImage(loadProperty,img,true,loadResult));
				//ステータス変更通知
			notify.stateChanged(fileOrDir);
			GlobalErrorHandler.instance().setFatalMessage("画像ロード中にメモリー不足のシステムエラーが起きました\n(かなり深刻な状態です。システム設定を見直してみてください。)",e);
		}finally{
			if(memoryGot){ loader.workMemory.release(); }
		}
	}
	
	
	/**
	 * 必要な作業メモリーを見積もる
	 * @param file1
	 * @param file2
	 * @return 必要な作業メモリーサイズ
	 */
	private long getNecessaryWorkMemory(FileInfo file1,FileInfo file2) throws IOException,TooLargeImageException{
		// Both images are laid side by side at 4 bytes per pixel and doubled. Example: 1000x800
		// and an absent second file (0x0) gives 800*1000*8 = 6,400,000; zoom 2.0 gives 12,800,000;
		// zoom 0.5 keeps 6,400,000; with no zoom and a 1920x1080 target, 16,588,800 wins the max.
		Dimension size1=getImageUseMemory(file1);
		Dimension size2=getImageUseMemory(file2);
		// A null size means the stream or header could not be read; each file then gets its own
		// rough guess.
		if(size1==null || size2==null){
			return guessWorkMemory(file1,size1)+guessWorkMemory(file2,size2);
		}

		//2枚を横に並べるので高さは大きい方に合わせる 1ピクセル4バイト、その2倍を見込む
		long imgSize=(long)Math.max(size1.height,size2.height)*(size1.width+size2.width)*4*2;
		
		//ズーム率指定の場合
		if(loadProperty.getZoomRatio()!=null){
			double z=loadProperty.getZoomRatio();
			if(z<1){
				return imgSize; //縮小は同じメモリーサイズ
			}
			return (long)(z*imgSize);  //拡大は拡大率を掛ける
		}
		//サイズ指定の場合
		Dimension size=loadProperty.getTargetSize();//表示領域(目標サイズ)
		int sizeFromTarget=size.width*size.height*4*2;
		return Math.max(sizeFromTarget,imgSize);
	}
	
	private Dimension getImageUseMemory(FileInfo file) throws IOException,TooLargeImageException{
		// A missing second file counts as 0x0 and adds no width or memory.
		if(file==null){ return new Dimension(); }
		Config conf=Config.get();
		
		//指定DPIでの画像サイズ
		Dimension pdfSize=file.getImageSize(conf.getImageLoadPdfDpi());
		// Files that report a size at the configured DPI skip the file-size and pixel-count limits
		// below.
		if(pdfSize!=null){
			if(loadProperty.getTargetSize()==null){ return pdfSize; }
			//指定サイズ内に収めてから ImageLoadPdfFitZoomRatio を掛ける
			pdfSize=ImageUtil.calcImageFitSize(pdfSize,loadProperty.getTargetSize());
			pdfSize=new Dimension((int)(pdfSize.width*conf.getImageLoadPdfFitZoomRatio()),(int)(pdfSize.height*conf.getImageLoadPdfFitZoomRatio()));
			return pdfSize;
		}
		
		// Checked before opening the file, so oversized files are never read.
		if(file.length()>conf.getImageLoadMaxFileSizeBytes()){
			//ファイルサイズが上限を超えていたらエラーにする
			throw new TooLargeImageException("ファイルが大きすぎます "+file.length()+" バイト");
		}
		
		InputStream in=file.openStream();
		if(in==null){ return null; }
		in.mark(4096);
		try{
			Dimension size=ImageUtil.readImageInfo(in);
			if(size==null){ return null; }
			//画素数が上限を超えていたらエラーにする
			long max=(long)conf.getImageLoadMaxHeight()*conf.getImageLoadMaxWidth();
			if((long)size.width*size.height>max){
				throw new TooLargeImageException("画像が大きすぎます "+size.width+" x "+size.height);
			}
			return size;
		}finally{
			// Closes the stream on every path, including when the too-large exception is thrown.
			in.close();
		}
	}
	
	private long guessWorkMemory(FileInfo file,Dimension size){
		if(size!=null){ return (long)size.width*size.height*4*2; }
		// Used when the header gives no size; a 2,000,000-byte file is estimated at 100,000,000
		// bytes.
		return file.length()*50; //画像サイズが不明な場合はファイルサイズの50倍と見積もる
	}
	

	/**
	 * 画像ロード処理がキャンセルされたかどうかチェックする
	 * @return キャンセルされていればfalse、画像ロード処理を続けるならtrue
	 */
	private boolean checkImageLoadCancel(){
		// Returns true to continue; on cancellation it notifies first so the displayed state can
		// update, and load returns without caching anything.
		if(!isCanceled){ return true; }
		Log.d("load canceled: ",this);
		notify.stateChanged(loadProperty.getFileOrDir());
		return false;
	}
	
	/**
	 * 画像の型変換
	 */
	private ImageConverter createTypeConverter(){
		loadResult.convertDebugMessage.append("画像変換: "+ImageUtil.getBufferedImageTypeString(Config.get().getImageTypeConverterType()));
		return new ImageTypeConverter(Config.get().getImageTypeConverterType());
	}

	/**
	 * 画像回転
	 */
	private ImageConverterRotate createRotateConverter(){
		loadResult.convertDebugMessage.append("画像回転: "+loadProperty.getRotate());
		return new ImageConverterRotate(loadProperty.getRotate());
	}
	
	/**
	 * A probe converter with method type 0 only computes the ratio. The returned converter is
	 * Affine when the ratio reaches the configured threshold and ScaledInstance otherwise. The
	 * probe prefers the target size, but the returned converter prefers the zoom ratio.
	 */
	private ImageSizeConverter createSizeConverter(BufferedImage bi){
		Config conf=Config.get();
		Dimension targetSize=loadProperty.getTargetSize();
		Double zoomRatio=loadProperty.getZoomRatio();

		ImageSizeConverterAffineTransform cnv=
			(targetSize!=null)?
					new ImageSizeConverterAffineTransform(targetSize,0):
					new ImageSizeConverterAffineTransform(zoomRatio,0);
		double ratio=cnv.getZoomRatio(bi);
		String comment="???";
				
		try{
			if(ratio>=conf.getImageSizeConverterChangeMethodZoomRatio()){
				//拡大率が閾値以上ならAffineTransformで変換
				comment="Affine: "+conf.getImageSizeConverterAffineType();
				return (zoomRatio!=null)?
							new ImageSizeConverterAffineTransform(zoomRatio,conf.getImageSizeConverterAffineType()):
							new ImageSizeConverterAffineTransform(targetSize,conf.getImageSizeConverterAffineType());
			}
			//それ以外はScaledInstanceで変換
			comment="Scaled: "+conf.getImageSizeConverterScaledHint();
			return (zoomRatio!=null)?
				new ImageSizeConverterScaledInstance(zoomRatio,conf.getImageSizeConverterScaledHint()):
				new ImageSizeConverterScaledInstance(targetSize,conf.getImageSizeConverterScaledHint());
		}finally{
			// Runs in finally, so the debug text is appended even if constructing a converter
			// throws.
			loadResult.convertDebugMessage.append("サイズ変換 "+comment);
		}
	}
	
	/**
	 * 輪郭強調
	 */
	private ImageSharpnessConverter createSharpnessConverter(BufferedImage bi,ImageInfo orgImageInfo){
		Config conf=Config.get();
		double[][] params=conf.getImageSharpnessConverterParamsByZoomRatios();
		if(loadProperty.isThumbnail()){
			params=conf.getImageSharpnessConverterParamsByZoomRatiosThumbnail();
		}
		// The last row's value is the default; the loop takes the first row whose bound exceeds
		// the ratio. Rows {0.5,a},{1.0,b},{2.0,c} give b for 0.8 and c for 3.0.
		double param=params[params.length-1][1];
		// Compares the converted width with the loaded original's side that became the width, which
		// is its height after a 90 or 270 degree turn.
		double zoomRatio=(double)bi.getWidth()/(loadProperty.getRotate().isHorizontal()?orgImageInfo.width:orgImageInfo.height);
		for(int i=0;i<params.length;i++){
			if(zoomRatio<params[i][0]){ param=params[i][1]; break; }
		}
		loadResult.convertDebugMessage.append("輪郭強調: "+param);
		return new ImageSharpnessConverter((float)param);
	}
	
	/**
	 * ディレクトリの先頭の子を辿ってイメージファイルを返す
	 * @param file 検索対象のファイルまたはディレクトリ
	 * @param depth 検索する深さ
	 * @return イメージファイル ない場合はnull
	 */
	private FileInfo findImage(FileInfo file,int depth){
		// Only the first child of each directory is followed, and each level uses one unit of
		// depth. With depth 2, dir/sub/a.jpg is found, but dir/sub/sub2/a.jpg or a directory
		// reached at depth 0 gives null.
		if(!file.isDirectory()){
			if(file.isImageFile()){ return file; }
			return null;
		}
		if(depth<=0){ return null; }
		FileInfoList childs=file.getList();
		if(childs.size()==0){ return null; }
		return findImage(childs.get(0),depth-1);
	}
	
	/**
	 * サムネイルキャッシュにサムネイル画像があればキャッシュに登録する
	 * @return 見つかった場合true
	 */
	private boolean findThumbnail(){
		if(!loadProperty.isThumbnail()){ return false; }
		// Keyed by file and target size, the same key saveThumbnail writes.
		ImageData id=ThumbnailCache.instance().find(loadProperty.getFileOrDir(),loadProperty.getTargetSize());
		if(id==null){ return false; }
		Image img=new Image(Display.getDefault(),id);
		CachedImage ci=new CachedImage(loadProperty,img,false,loadResult);
		Log.d("found in thumbnail cache: ",this);
		cache.put(loadProperty.getFileOrDir(),ci);
		notify.stateChanged(loadProperty.getFileOrDir());
		return true;
	}
	
	/**
	 * 読み込んだ画像をサムネイルキャッシュに保存する
	 * @param ci
	 */
	private void saveThumbnail(CachedImage ci){
		assert loadProperty.isThumbnail();
		assert ci.getRefCount()>0;
		
		ImageData id=ci.getImage().getImageData(); 
		ThumbnailCache.instance().put(loadProperty.getFileOrDir(),loadProperty.getTargetSize(),id);
	}

	
	
	/**
	 * 画像が大きすぎる例外
	 */
	private class TooLargeImageException extends Exception{
		private static final long serialVersionUID=1L;

		public TooLargeImageException(String msg){
			super(msg);
		}
	}
	
	/**
	 * 画像ファイルが見つからなかった
	 */
	private class ImageNotFoundException extends Exception{
		private static final long serialVersionUID=1L;
	}
	
	/**
	 * 読み込み結果をBackgroundImageLoaderの統計に合算する
	 */
	private void setStat(FileInfo imgFile,CachedImage ci){
		// For example, a 1000x800 original adds 3,200,000 bytes to the SWT image's byte count.
		long pixel=ci.getObjectBytes()+loadResult.originalImageInfo.width*loadResult.originalImageInfo.height*4;
			//SWTのImageのサイズと元画像の高さx横幅x4バイトを足したもの
		
		long fileLen=imgFile.length();
		// Paired images count both files' lengths.
		if(loadProperty.getFile2()!=null){ fileLen+=loadProperty.getFile2().length(); }
		
		BackgroundImageLoader.instance().processedPixelBytes.addAndGet(pixel);
		BackgroundImageLoader.instance().processedFileBytes.addAndGet(fileLen);
		BackgroundImageLoader.instance().processedFileNum.incrementAndGet();
	}

	
	//--- タスク制御 ---
	
	/**
	 * タスクもしくは実行中のロード処理をキャンセルする
	 */
	public void cancel(){
		// Only sets the flag; a running load stops at its next check point.
		isCanceled=true;
	}
	
	public boolean isCanceled(){
		return isCanceled;
	}
	
	/**
	 * 読み込み条件で比較する
	 */
	@Override
	public int compareTo(BackgroundImageLoaderTask o){
		return loadProperty.compareTo(o.loadProperty);
	}

	@Override
	public boolean equals(Object obj){
		if(obj==null){ return false; }
		// Equality and hashCode depend only on loadProperty, so two tasks with equal properties
		// are equal whatever their task ids.
		if(compareTo((BackgroundImageLoaderTask)obj)==0){ return true; }
		return false;
	}
	
	@Override
	public int hashCode(){
		return loadProperty.hashCode();
	}
	
	@Override
	public String toString(){
		return "ID="+taskId+"|"+loadProperty;
	}
	
}
