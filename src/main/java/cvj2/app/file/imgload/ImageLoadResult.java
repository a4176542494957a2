package cvj2.app.file.imgload;

import cvj2.img.ImageInfo;
import cvj2.util.DelimString;

/**
 * 画像ロードの結果。
 */
public class ImageLoadResult {

    // 画像の元サイズ情報。
    // [0] ... fileOrDirの画像情報
    // [1] ... file2の画像情報
    public ImageInfo originalImageInfos[] = new ImageInfo[2];

    // 合成後ImageInfo。
    public ImageInfo originalImageInfo;

    // 画像ロードの結果エラーメッセージ。
    // 問題なければ空文字列。
    public String loadFailMessage = "";
    
    // 画像ロード、結合、回転などの結果情報
    public DelimString convertDebugMessage = new DelimString("\n");

}
