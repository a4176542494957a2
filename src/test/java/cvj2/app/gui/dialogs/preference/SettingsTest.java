/*
 * Drives the preferences, input-editing and bookmark dialogs in one application run. Pressing OK
 * on settings pages must keep unusual saved values, refuse a log file name that climbs out of the
 * config directory, and store a changed try time. Input editing must detect another command's
 * mouse button and allow a removed input of its own to be added again. A bookmark is added,
 * followed after a failed save and then a successful one, and deleted, and the written
 * configuration is read back at the end.
 */
package cvj2.app.gui.dialogs.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.gui.data.Bookmark;
import cvj2.app.gui.window.main.AppRunner;
import cvj2.gui.swt.ui.input.InputCombination;
import cvj2.gui.swt.ui.input.MouseCombination;
import cvj2.gui.swt.widgets.FloatText;
import cvj2.file.fs.FileInfoFactory;
import cvj2.util.Util;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 設定ダイアログ、キー入力の編集(マウスボタンと重複)、ブックマーク、設定の保存 */
public class SettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 設定ダイアログのその番号のページを開く */
	private static void showPage(org.eclipse.swt.widgets.Shell dlg, int index) {
		// Tree.setSelection alone fires no event, so a Selection event carrying the item is sent
		// to make the dialog switch pages.
		Tree tree = AppRunner.find(dlg, Tree.class);
		tree.setSelection(tree.getItem(index));
		Event e = new Event();
		e.item = tree.getItem(index);
		tree.notifyListeners(SWT.Selection, e);
	}

	/** 設定ダイアログの「細かい設定」ページを開き、ファイル情報を読み込んでみる時間の欄を返す */
	private static Spinner showTuningPage(org.eclipse.swt.widgets.Shell dlg) {
		// The field is recognised by its default value 500, taking the first spinner that shows
		// it; waiting covers the page being built after selection.
		showPage(dlg, 11);
		AppRunner.waitUntil(() -> AppRunner.findAll(dlg, Spinner.class).stream().anyMatch(s -> s.getSelection() == 500));
		return AppRunner.findAll(dlg, Spinner.class).stream().filter(s -> s.getSelection() == 500).findFirst().get();
	}

	/**
	 * Simulates a single click of the given mouse button (2 is middle, 3 is right) by sending
	 * MouseDown with a count of 1 to the input-capture canvas.
	 */
	private static void click(Canvas canvas, int button) {
		Event e = new Event();
		e.button = button;
		e.count = 1;
		canvas.notifyListeners(SWT.MouseDown, e);
	}

	@Test
	public void editSettingsKeysAndBookmarks() throws Throwable {
		File dir = tmp.newFolder("comics");
		File sub = new File(dir, "sub");
		sub.mkdir();
		Files.write(new File(sub, "a.txt").toPath(), new byte[] {1});
		Config conf = Config.createDefault();
		// 3000 is over 100 and 0.29 is an uncommon ratio; opening the pages and pressing OK must
		// leave them as they are, as checked after the first dialog.
		conf.setFileInfoReadBackgroundWorkTime(3000);
		conf.setFileInfoReadInitializeTryItemRatio(0.29);
		conf.setViewWindowMoveRatio(0.29);
		conf.setLogFilename("cvj2.log");
		File cfg = AppRunner.newConfigDir(new File(tmp.getRoot(), "cfg"), conf);
		final int[] tryTime = new int[2];
		AppRunner.run(cmd -> {
			// 調整ページとビューウインドウのページを開いて OK: 既定値 500 も、100 を超える時間も、割合もそのまま
			AppRunner.whenShown("設定", dlg -> {
				showTuningPage(dlg);
				// Waiting for a FloatText confirms this page was built before OK is pressed.
				showPage(dlg, 5);
				AppRunner.waitUntil(() -> !AppRunner.findAll(dlg, FloatText.class).isEmpty());
				AppRunner.press(dlg, "OK");
			});
			cmd.execCmd(Command.EDIT_CONFIG);
			tryTime[0] = Config.get().getFileInfoReadInitializeTryTime();
			assertEquals(3000, Config.get().getFileInfoReadBackgroundWorkTime());
			assertEquals(0.29, Config.get().getFileInfoReadInitializeTryItemRatio(), 0);
			assertEquals(0.29, Config.get().getViewWindowMoveRatio(), 0);
			// 設定ディレクトリより上を指すログファイル名は受け付けない
			final boolean[] refused = new boolean[1];
			AppRunner.whenShown("設定", dlg -> {
				showPage(dlg, 12);
				AppRunner.waitUntil(() -> AppRunner.findAll(dlg, Text.class).stream().anyMatch(t -> t.getText().equals("cvj2.log")));
				AppRunner.findAll(dlg, Text.class).stream().filter(t -> t.getText().equals("cvj2.log")).findFirst().get()
						.setText("../../../../../../../../../../../../cvj2.log");
				AppRunner.press(dlg, "OK");
				// A refused OK leaves the dialog open, so the dialog still being undisposed proves
				// the refusal; close then dismisses it.
				refused[0] = !dlg.isDisposed();
				dlg.close();
			});
			cmd.execCmd(Command.EDIT_CONFIG);
			assertTrue(refused[0]);
			AppRunner.whenShown("設定", dlg -> {
				showTuningPage(dlg).setSelection(2000);
				AppRunner.press(dlg, "OK");
			});
			cmd.execCmd(Command.EDIT_CONFIG);
			tryTime[1] = Config.get().getFileInfoReadInitializeTryTime();

			// 中ボタンは既に「親ディレクトリ」、右ボタンは空いている
			KeyEditDialog edit = new KeyEditDialog(Display.getDefault().getActiveShell(), Command.VIEW_REFRESH,
					Config.get().getCmdMapMain().reverseFindInputs(Command.VIEW_REFRESH), Config.get().getCmdMapMain());
			final StringBuilder conflict = new StringBuilder();
			AppRunner.whenShown(" 入力編集", dlg -> {
				AppRunner.whenShown("入力", in -> {
					click(AppRunner.find(in, Canvas.class), 2);
					AppRunner.press(in, "OK");
				});
				// Registered before pressing add, because the duplicate warning appears while that
				// press is still running.
				AppRunner.closeDialogWhenShown("重複しています", m -> conflict.append(m.getText()));
				AppRunner.press(dlg, "追加");
				AppRunner.whenShown("入力", in -> {
					click(AppRunner.find(in, Canvas.class), 3);
					AppRunner.press(in, "OK");
				});
				AppRunner.press(dlg, "追加");
				AppRunner.press(dlg, "OK");
			});
			edit.open();
			assertEquals("重複しています", conflict.toString());
			// Only mouse inputs are copied into the map, binding the right button to refresh for
			// the next dialog and for the saved file.
			for (InputCombination input : edit.getInputs()) {
				if (input instanceof MouseCombination) {
					Config.get().getCmdMapMain().addCommandInput(input, Command.VIEW_REFRESH);
				}
			}
			// 削除した自分の入力は、もう一度追加できる
			KeyEditDialog again = new KeyEditDialog(Display.getDefault().getActiveShell(), Command.VIEW_REFRESH,
					Config.get().getCmdMapMain().reverseFindInputs(Command.VIEW_REFRESH), Config.get().getCmdMapMain());
			String right = new MouseCombination(SWT.BUTTON3, 1).toString();
			AppRunner.whenShown(" 入力編集", dlg -> {
				List list = AppRunner.find(dlg, List.class);
				list.setSelection(list.indexOf(right));
				AppRunner.press(dlg, "削除");
				AppRunner.whenShown("入力", in -> {
					click(AppRunner.find(in, Canvas.class), 3);
					AppRunner.press(in, "OK");
				});
				// conflict still holding a single warning after this run proves that adding back
				// the removed right button raised none.
				AppRunner.closeDialogWhenShown("重複しています", m -> conflict.append(m.getText()));
				AppRunner.press(dlg, "追加");
				AppRunner.press(dlg, "OK");
			});
			again.open();
			assertEquals("重複しています", conflict.toString());
			assertTrue(again.getInputs().contains(new MouseCombination(SWT.BUTTON3, 1)));

			// ブックマークを追加し、別のフォルダからそこへ移動し、次に削除する
			File a = new File(sub, "a.txt");
			// Focusing a.txt inside sub makes the bookmark added next record that folder and item.
			cmd.getCurrentListPanel().setCurrentDir(FileInfoFactory.create(sub), FileInfoFactory.create(a));
			AppRunner.whenShown("ブックマーク編集", dlg -> {
				AppRunner.press(dlg, "追加");
				AppRunner.press(dlg, "OK");
			});
			cmd.execCmd(Command.EDIT_BOOKMARK);
			assertEquals(1, Bookmark.load().getBookmarks().size());
			cmd.getCurrentListPanel().setCurrentDir(FileInfoFactory.create(dir), null);
			// 保存に失敗してから閉じたら、移動しない
			File saved = new File(cfg, "bookmark.xml");
			File kept = new File(cfg, "bookmark.kept");
			AppRunner.whenShown("ブックマーク編集", dlg -> {
				// A directory in place of bookmark.xml makes the save on OK fail; after the error
				// is answered and the editor closed, the panel must remain in comics.
				saved.renameTo(kept);
				saved.mkdir();
				AppRunner.answerWhenShown("エラー", "閉じる");
				AppRunner.press(dlg, "OK");
				dlg.close();
			});
			cmd.execCmd(Command.EDIT_BOOKMARK);
			assertEquals("comics", cmd.getCurrentListPanel().getCurrentDir().getName());
			// Restores the real file so the next OK both saves and moves to the bookmark.
			saved.delete();
			kept.renameTo(saved);
			AppRunner.answerWhenShown("ブックマーク編集", "OK");
			cmd.execCmd(Command.EDIT_BOOKMARK);
			assertEquals("sub", cmd.getCurrentListPanel().getCurrentDir().getName());
			assertEquals("a.txt", cmd.getCurrentListPanel().getFocusItem().getName());
			AppRunner.whenShown("ブックマーク編集", dlg -> {
				AppRunner.press(dlg, "削除");
				AppRunner.press(dlg, "OK");
			});
			cmd.execCmd(Command.EDIT_BOOKMARK);
			assertEquals(0, Bookmark.load().getBookmarks().size());
		}, "-p", cfg.getPath(), dir.getPath());
		// Values captured inside the script are asserted after run returns; the configuration read
		// next must hold both the try time and the right-button binding.
		assertEquals(500, tryTime[0]);
		assertEquals(2000, tryTime[1]);
		Config saved = (Config) Util.readXml(new File(cfg, "ComicViewerJ2.xml"));
		assertEquals(2000, saved.getFileInfoReadInitializeTryTime());
		assertEquals(Command.VIEW_REFRESH, saved.getCmdMapMain().findCommand(new MouseCombination(SWT.BUTTON3, 1)));
	}
}
