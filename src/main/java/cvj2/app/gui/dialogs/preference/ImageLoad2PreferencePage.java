/*
 * A preference page for image resizing and sharpness settings, stored in the shared Config.
 * updateDialogFromData fills the widgets, using setValues to print the two sharpness tables as
 * text. updateDataFromDialog reads them back through getValues. getValues has two modes. validate
 * passes a StringBuilder so the first bad line becomes a page error message, while
 * updateDataFromDialog passes null, so bad text throws NumberFormatException. Passing validate on
 * the same text keeps that throw from happening. createContents must run first, since it creates
 * every widget the other methods read.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.gui.swt.widgets.FloatText;
import cvj2.util.Log;

import java.awt.Image;
import java.awt.image.AffineTransformOp;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImageLoad2PreferencePage extends CommonPreferencePage {
	private FloatText text_imageSizeConverterChangeMethodZoomRatio;
	/**
	 * Holds the sharpness table for full images, as one whitespace-separated "ratio value" pair
	 * per line; the next field holds the same kind of table for thumbnails.
	 */
	private Text text_imageSharpnessConverterParamsByZoomRatios;
	private Text text_imageSharpnessConverterParamsByZoomRatiosThumbnail;
	private Button check_imageSizeConverterScaledHint;
	private Button radio_imageSizeConverterAffineType1;
	private Button radio_imageSizeConverterAffineType2;
	private Button radio_imageSizeConverterAffineType3;
	
	public ImageLoad2PreferencePage() {
		setTitle("画質");
	}

	/**
	 * Only columns 0 and 1 of each row are printed, as "first   second" plus a newline. For
	 * example, {{0.5, 0.3}, {1.0, 0.1}} becomes "0.5   0.3\n1.0   0.1\n", and an empty array gives
	 * empty text.
	 */
	private void setValues(Text text, double[][] ratios) {
		String result = "";
		for (int i = 0; i < ratios.length; i++) {
			result += ratios[i][0] + "   " + ratios[i][1] + "\n";
		}
		text.setText(result);
	}
	/**
	 * Parses the text into a row for each non-blank line, each row with exactly two doubles. For
	 * example, "0.5 0.3\n\n1.0\t0.1" gives {{0.5, 0.3}, {1.0, 0.1}}. Empty text gives a
	 * zero-length array. On the first bad line it appends one message naming the table and the
	 * line and returns null, or it throws NumberFormatException when msg is null.
	 */
	private double[][] getValues(Text text, StringBuilder msg, String name) {
		int lineNum = 0;
		ArrayList<double[]> ret = new ArrayList<>();
		// StringUtils.split drops empty segments, so blank lines, ended by LF or CR LF, are skipped
		// and are not counted in lineNum.
		for (String line : StringUtils.split(text.getText(), "\r\n")) {
			lineNum++;
			String[] vals = StringUtils.split(line, " \t");
			// A line made only of spaces or tabs splits to nothing and is skipped, but unlike an
			// empty line it has already been counted in lineNum.
			if (vals.length == 0) continue;
			if (vals.length != 2) {
				if (msg == null) throw new NumberFormatException();
				msg.append(name + " " + lineNum + "行: 値は2つ入力してください");
				return null;
			}
			double[] dvals = new double[2];
			for (int i = 0; i < vals.length; i++) {
				try {
					// Any form Double.parseDouble accepts is allowed, such as "1e-1" or "-0.5".
					// The first value that fails to parse ends the whole parse.
					dvals[i] = Double.parseDouble(vals[i].trim());
				} catch (Exception e) {
					if (msg == null) throw new NumberFormatException();
					msg.append(name + " " + lineNum + "行: 値は数値で入力してください");
					return null;
				}
			}
			ret.add(dvals);
		}
		return ret.toArray(new double[0][0]);
	}

	@Override
	public boolean validate() {
		Log.start();
		
		// The zoom ratio field is checked first, so its error is the one shown while it is
		// invalid, even if the tables are bad too.
		String msg = getText_imageSizeConverterChangeMethodZoomRatio().getInputErrorMessage("縮小率");
		if (msg != null) {
			setErrorMessage(msg);
			return false;
		}
		
		Text[] texts = new Text[] {
				getText_imageSharpnessConverterParamsByZoomRatiosThumbnail(),
				getText_imageSharpnessConverterParamsByZoomRatios(),
		};
		String[] names = new String[] { "輪郭強調パラメーター (サムネイル)", "輪郭強調パラメーター (画像)" };
		for (int i = 0; i < texts.length; i++) {
			StringBuilder msgSb = new StringBuilder();
			// The parsed array is thrown away here; only whether a message was appended decides
			// the result. The thumbnail table is checked before the image table.
			getValues(texts[i], msgSb, names[i]);
			if (msgSb.length() > 0) {
				setErrorMessage(msgSb.toString());
				return false;
			}
		}
		
		setErrorMessage(null);
		return true;
	}

	@Override
	public void updateDialogFromData(boolean forceUpdate) {
		Log.start(forceUpdate);
		if (! forceUpdate && super.initialized) return;
		super.initialized = true;
		
		Config c = ConfigDialog.getConfig();
		
		getText_imageSizeConverterChangeMethodZoomRatio().setValue(c.getImageSizeConverterChangeMethodZoomRatio());
		// 16: area averaging scale hint
		getCheck_imageSizeConverterScaledHint().setSelection(c.getImageSizeConverterScaledHint() == Image.SCALE_AREA_AVERAGING);
		// Exactly one radio is selected when the stored type matches one of the three constants.
		// Any other value leaves all three unselected.
		getRadio_imageSizeConverterAffineType1().setSelection(c.getImageSizeConverterAffineType() == AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		getRadio_imageSizeConverterAffineType2().setSelection(c.getImageSizeConverterAffineType() == AffineTransformOp.TYPE_BILINEAR);
		getRadio_imageSizeConverterAffineType3().setSelection(c.getImageSizeConverterAffineType() == AffineTransformOp.TYPE_BICUBIC);
		setValues(getText_imageSharpnessConverterParamsByZoomRatios(), c.getImageSharpnessConverterParamsByZoomRatios());
		setValues(getText_imageSharpnessConverterParamsByZoomRatiosThumbnail(), c.getImageSharpnessConverterParamsByZoomRatiosThumbnail());
	}

	@Override
	public void updateDataFromDialog() {
		Log.start();
		
		Config c = ConfigDialog.getConfig();
		
		c.setImageSizeConverterChangeMethodZoomRatio(getText_imageSizeConverterChangeMethodZoomRatio().getValue());
		// 16: area averaging, 2: fast scale hint
		c.setImageSizeConverterScaledHint(getCheck_imageSizeConverterScaledHint().getSelection() ? Image.SCALE_AREA_AVERAGING : Image.SCALE_FAST);
		// Bicubic is stored when the third radio is chosen, and also when no radio is selected at
		// all.
		c.setImageSizeConverterAffineType((getRadio_imageSizeConverterAffineType1().getSelection() ? AffineTransformOp.TYPE_NEAREST_NEIGHBOR : (getRadio_imageSizeConverterAffineType2().getSelection() ? AffineTransformOp.TYPE_BILINEAR : AffineTransformOp.TYPE_BICUBIC)));
		// The null message and name choose throwing mode in getValues, so text that validate would
		// reject raises NumberFormatException here instead of storing null.
		c.setImageSharpnessConverterParamsByZoomRatios(getValues(getText_imageSharpnessConverterParamsByZoomRatios(), null, null));
		c.setImageSharpnessConverterParamsByZoomRatiosThumbnail(getValues(getText_imageSharpnessConverterParamsByZoomRatiosThumbnail(), null, null));
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: a section label on the left and its controls on the right, row by row.
		composite.setLayout(new GridLayout(2, false));

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setText("サイズ変換方法(&S)");
		
		Group composite_1 = new Group(composite, SWT.NONE);
		composite_1.setLayout(new GridLayout(1, false));
		
		// This inner three-column row puts the "縮小率" label, the number field and the unit label
		// side by side with no extra margin.
		Composite composite_2 = new Composite(composite_1, SWT.NONE);
		GridLayout gl_composite_2 = new GridLayout(3, false);
		gl_composite_2.marginWidth = 0;
		gl_composite_2.marginHeight = 0;
		composite_2.setLayout(gl_composite_2);
		
		Label lblNewLabel_1 = new Label(composite_2, SWT.NONE);
		lblNewLabel_1.setText("縮小率");
		
		text_imageSizeConverterChangeMethodZoomRatio = new FloatText(composite_2, SWT.BORDER);
		text_imageSizeConverterChangeMethodZoomRatio.setMaximum(10);
		
		Label lblNewLabel_2 = new Label(composite_2, SWT.NONE);
		lblNewLabel_2.setText("倍");
		
		Label lblNewLabel_4 = new Label(composite_1, SWT.NONE);
		lblNewLabel_4.setText("これ未満なら、基本サイズ変換 を使用する");
		
		Label lblNewLabel_3 = new Label(composite_1, SWT.NONE);
		lblNewLabel_3.setText("これ以上なら、アフィン変換を使用する");
		
		Label lblNewLabel_5 = new Label(composite, SWT.NONE);
		lblNewLabel_5.setText("基本サイズ変換(&B)");
		
		Composite composite_3 = new Composite(composite, SWT.NONE);
		composite_3.setLayout(new GridLayout(1, false));
		
		check_imageSizeConverterScaledHint = new Button(composite_3, SWT.CHECK);
		check_imageSizeConverterScaledHint.setText("画素平均法を使用する (きれい)");
		
		Label lblNewLabel_6 = new Label(composite, SWT.NONE);
		lblNewLabel_6.setText("アフィン変換(&A)");
		
		Group composite_4 = new Group(composite, SWT.NONE);
		composite_4.setLayout(new GridLayout(1, false));
		
		radio_imageSizeConverterAffineType1 = new Button(composite_4, SWT.RADIO);
		radio_imageSizeConverterAffineType1.setText("最近傍補間 (はやい)");
		
		radio_imageSizeConverterAffineType2 = new Button(composite_4, SWT.RADIO);
		radio_imageSizeConverterAffineType2.setText("双一次(バイリニア)補間");
		
		radio_imageSizeConverterAffineType3 = new Button(composite_4, SWT.RADIO);
		radio_imageSizeConverterAffineType3.setText("バイキュービック補間 (きれい)");
		
		Label lblNewLabel_7 = new Label(composite, SWT.NONE);
		lblNewLabel_7.setText("輪郭強調パラメーター(&P)");
		
		// Only this group and the two text areas inside it grab extra space, so resizing the
		// dialog enlarges the sharpness tables.
		Group composite_5 = new Group(composite, SWT.NONE);
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_5.setLayout(new GridLayout(1, false));
		
		Composite composite_6 = new Composite(composite_5, SWT.NONE);
		composite_6.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_6.setLayout(new GridLayout(2, false));
		
		Label lblNewLabel_11 = new Label(composite_6, SWT.NONE);
		lblNewLabel_11.setText("サムネイル");
		
		Label lblNewLabel_12 = new Label(composite_6, SWT.NONE);
		lblNewLabel_12.setText("画像");
		
		// The thumbnail text is created before the image text so that, in the two-column grid,
		// each one lands under the matching label created just above.
		text_imageSharpnessConverterParamsByZoomRatiosThumbnail = new Text(composite_6, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		text_imageSharpnessConverterParamsByZoomRatiosThumbnail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		text_imageSharpnessConverterParamsByZoomRatios = new Text(composite_6, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		text_imageSharpnessConverterParamsByZoomRatios.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Label lblNewLabel_8 = new Label(composite_5, SWT.NONE);
		lblNewLabel_8.setText("縮小率[xx]未満の時に、[xx]の値を使用する\nというフォーマットで1行毎に縮小率の小さい順に入力してください。");
		
		Label lblNewLabel_9 = new Label(composite_5, SWT.NONE);
		lblNewLabel_9.setText("値は、正の値が輪郭強調、負の値がぼかしです。");
		
		Label lblNewLabel_10 = new Label(composite_5, SWT.NONE);
		lblNewLabel_10.setText("おおよそ -1.0 ～ 1.0 の間で入力してください。");
		
		return composite;
	}
	private FloatText getText_imageSizeConverterChangeMethodZoomRatio() {
		return text_imageSizeConverterChangeMethodZoomRatio;
	}
	private Button getCheck_imageSizeConverterScaledHint() {
		return check_imageSizeConverterScaledHint;
	}
	private Button getRadio_imageSizeConverterAffineType1() {
		return radio_imageSizeConverterAffineType1;
	}
	private Button getRadio_imageSizeConverterAffineType2() {
		return radio_imageSizeConverterAffineType2;
	}
	private Button getRadio_imageSizeConverterAffineType3() {
		return radio_imageSizeConverterAffineType3;
	}
	private Text getText_imageSharpnessConverterParamsByZoomRatios() {
		return text_imageSharpnessConverterParamsByZoomRatios;
	}
	private Text getText_imageSharpnessConverterParamsByZoomRatiosThumbnail() {
		return text_imageSharpnessConverterParamsByZoomRatiosThumbnail;
	}
}
