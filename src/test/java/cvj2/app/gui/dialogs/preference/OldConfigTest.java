/*
 * Writes a configuration marked with an older version, a tab limit of 3 and an emptied main key
 * map. It answers the upgrade prompt by replacing only keyboard settings, then checks that the
 * version is updated, the tab limit kept and the key map reset to defaults. Next it opens About
 * and the system monitor and raises two error dialogs, one with a message and one from an
 * exception without one, recording each title.
 */
package cvj2.app.gui.dialogs.preference;

import static org.junit.Assert.assertEquals;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.command.DefaultCommandMapInputCreator;
import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.app.gui.window.main.AppRunner;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 別のバージョンの設定ファイル、About、システムモニタ、エラーダイアログ */
public class OldConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void oldConfigKeepsSettingsAndGetsNewKeyMaps() throws Throwable {
		Config old = Config.createDefault();
		old.setVersion("0.9");
		old.setMainWindowTabMax(3);
		old.getCmdMapMain().clear();
		File cfg = AppRunner.newConfigDir(tmp.newFolder("cfg"), old);
		AppRunner.answerWhenShown("アプリケーションが新しいバージョンになりました", "キーボード入力設定のみ置き換える");
		final StringBuilder shown = new StringBuilder();
		AppRunner.run(cmd -> {
			assertEquals(Config.APP_VERSION, Config.get().getVersion());
			assertEquals(3, Config.get().getMainWindowTabMax());
			assertEquals(new DefaultCommandMapInputCreator().createMainWindowCommandMap(), Config.get().getCmdMapMain());
			AppRunner.closeDialogWhenShown("About", d -> shown.append(d.getText()));
			cmd.execCmd(Command.HELP_ABOUT);
			AppRunner.closeDialogWhenShown("システムモニター", d -> shown.append(" ").append(d.getText()));
			cmd.execCmd(Command.HELP_SYSMON);
			AppRunner.whenShown("エラー", d -> {
				shown.append(" ").append(d.getText());
				AppRunner.press(d, "閉じる");
			});
			GlobalErrorHandler.instance().setErrorMessage("テスト", null);
			// The error dialog appears only once events are processed, so this pumps them until
			// the title is recorded before registering the next handler.
			AppRunner.waitUntil(() -> shown.toString().endsWith("エラー"));
			// メッセージのない例外の報告の後も、エラーは表示される
			AppRunner.whenShown("エラー", d -> {
				shown.append(" ").append(d.getText());
				AppRunner.press(d, "閉じる");
			});
			GlobalErrorHandler.instance().setErrorMessage(null, new IllegalStateException());
			AppRunner.waitUntil(() -> shown.toString().endsWith("エラー エラー"));
		}, "-p", cfg.getPath(), tmp.getRoot().getPath());
		assertEquals("About システムモニター エラー エラー", shown.toString());
	}
}
