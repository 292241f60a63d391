/*
 * Drives matrixMediumExample_04 windows end to end through their own buttons, menus and scroll
 * bars. It checks results on screen and directly in the native matrix through KHMatrixJavaLibrary.
 * Each test gets a fresh temporary folder holding a text file, a binary file and a subdirectory.
 * The helpers reach private Swing fields by reflection and run clicks on the event thread. From
 * the test thread they also answer the modal file choosers and message dialogs an action opens.
 * feed() chains select, apply and feed, so later tests start from a matrix learned from the same
 * text.
 */
package soltaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import khmatrixjava.KHMatrixJavaLibrary;
import khmatrixjava.KHMatrixShared;

/**
 * Drives the real window through its own handlers, one test for each thing a user does,
 * then the rules and error paths that the jobs rest on.
 */
public class matrixMediumExample_04Test {

	/**
	 * Used to read matrix state straight from the library, apart from what the window shows.
	 */
	private static final KHMatrixJavaLibrary LIB = KHMatrixJavaLibrary.INSTANCE;
	/**
	 * Generated text may only use characters of this string. Its three "Hello"s give the counts
	 * the elements window must show, e.g. "Hell" -> "o" : 3 and "H" -> "e" : 3.
	 */
	private static final String TEXT = "Hello world. Hello world. Hello there.";

	/**
	 * Deleted after each test, so input files and saved matrices never carry over to the next one.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before
	public void writeInputFiles() throws Exception {
		// a folder name beyond ASCII: file names reach the native library in the platform's encoding
		dir = tmp.newFolder("Übungstexte");
		Files.writeString(new File(dir, "a.txt").toPath(), TEXT + "\n");
		// A binary file: it is still listed among the inputs, but adds nothing to the count
		// printed by feeding.
		Files.write(new File(dir, "c.bin").toPath(), new byte[]{0, 1, 2});
		// An empty subdirectory, which must not appear among the input files.
		new File(dir, "sub").mkdir();
	}

	// ---- helpers ----

	private static void onEdt(Runnable r) throws Exception {
		// Waits until r has run on the event thread, so the next assertion sees its effects; it
		// must not be called from the event thread itself.
		SwingUtilities.invokeAndWait(r);
	}

	private static Object get(Object o, String name) throws Exception {
		// Walks up the class chain, so a field declared in a superclass (jTextAreaMatrix seen
		// through the elements window) is found. Only the topmost class rethrows
		// NoSuchFieldException.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	private static void click(Object o, String name) throws Exception {
		AbstractButton b = (AbstractButton) get(o, name);
		// doClick runs the button's listeners synchronously, so the action has finished when onEdt
		// returns.
		onEdt(b::doClick);
	}

	private static String text(Object o, String name) throws Exception {
		return ((JTextComponent) get(o, name)).getText();
	}

	private static void setText(Object o, String name, String text) throws Exception {
		JTextField f = (JTextField) get(o, name);
		onEdt(() -> f.setText(text));
	}

	private static boolean enabled(Object o, String name) throws Exception {
		return ((Component) get(o, name)).isEnabled();
	}

	private static JMenuItem menuItem(JFrame w, String text) {
		// Looks only at the direct entries of each menu and casts each to JMenuItem, so every menu
		// entry has to be a menu item.
		for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
			for (Component c : w.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (((JMenuItem) c).getText().equals(text)) {
					return (JMenuItem) c;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	private static <T> T find(Container c, Class<T> type) {
		// Depth-first in child order; returns the first match, or null if the tree has none.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = (child instanceof Container) ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** runs action on the event thread; the modal dialogs that it opens get the replies in turn; returns the last message shown, or null */
	@SafeVarargs
	private static String answer(Runnable action, Consumer<JDialog>... replies) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// Queued with invokeLater, not invokeAndWait: a modal dialog blocks inside action.run(),
		// and the test thread must stay free to answer it. The latch drops only when the action
		// returns.
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} finally {
				done.countDown();
			}
		});
		String[] message = {null};
		int next = 0;
		// Polls every 50 ms for up to 400 rounds, about 20 seconds. A dialog still open once the
		// replies are used up keeps the action blocked and fails the assertion below.
		for (int i = 0; (i < 400) && !done.await(50, TimeUnit.MILLISECONDS); i++) {
			for (Window d : Window.getWindows()) {
				// Each showing dialog takes the next unused reply, so replies go in the order the
				// dialogs appear.
				if ((d instanceof JDialog) && d.isShowing() && (next < replies.length)) {
					Consumer<JDialog> reply = replies[next++];
					// invokeAndWait can run while a modal dialog is open, because the dialog keeps
					// pumping the event queue.
					onEdt(() -> {
						JOptionPane pane = find((JDialog) d, JOptionPane.class);
						// Keeps the message of the last option pane seen; file choosers hold no
						// JOptionPane and leave the earlier value.
						message[0] = (pane == null) ? message[0] : String.valueOf(pane.getMessage());
						reply.accept((JDialog) d);
					});
				}
			}
		}
		assertEquals("action still running", 0, done.getCount());
		return message[0];
	}

	private static String answerClick(Object o, String name) throws Exception {
		AbstractButton b = (AbstractButton) get(o, name);
		// Disposes one dialog if it appears and returns its message; null means no message dialog
		// was shown.
		return answer(b::doClick, JDialog::dispose);
	}

	private static Consumer<JDialog> choose(File f) {
		return d -> {
			JFileChooser fc = find(d, JFileChooser.class);
			fc.setSelectedFiles(new File[]{f});
			// Acts like the chooser's approve button, so the modal call inside the action returns
			// with this file.
			fc.approveSelection();
		};
	}

	private static matrixMediumExample_04 window() throws Exception {
		// The one-element array lets the lambda hand the created window back to the test thread.
		matrixMediumExample_04[] w = new matrixMediumExample_04[1];
		onEdt(() -> {
			w[0] = new matrixMediumExample_04();
			w[0].setVisible(true);
		});
		return w[0];
	}

	/** the input directory, chosen in the chooser of "Select Text file(s)" */
	private void selectFiles(matrixMediumExample_04 w) throws Exception {
		AbstractButton select = (AbstractButton) get(w, "jButtonSelectTextFiles");
		answer(select::doClick, choose(dir));
	}

	private matrixMediumExample_04 feed(matrixMediumExample_04 w) throws Exception {
		selectFiles(w);
		click(w, "jButtonApply");
		assertNull(answerClick(w, "jButtonFeedMatrix"));
		return w;
	}

	private String generateSuccessorFile(matrixMediumExample_04 w, String name) throws Exception {
		// Sets the target directly, bypassing the chooser. The window derives the real file name
		// (for example with "_matrixID3.txt" appended), which is read back from
		// g_successorANSIFileString.
		w._ansiInputFilesForm.g_successorANSIFile = new File(tmp.getRoot(), name);
		click(w, "jButtonGenerateSuccessorTextFile");
		// ISO-8859-1 maps each byte to one char, so the string length equals the number of bytes
		// written.
		return Files.readString(new File(w._ansiInputFilesForm.g_successorANSIFileString).toPath(), StandardCharsets.ISO_8859_1);
	}

	private static void assertAlphabet(String s) {
		for (char c : s.toCharArray()) {
			assertTrue("not in the input: " + c, TEXT.indexOf(c) >= 0);
		}
	}

	// ---- one test for each thing a user does ----

	@Test
	public void mainOpensTheWindowWithAnEmptyMatrix() throws Exception {
		// Frames open before main are excluded, so only the window that main creates is picked up.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		matrixMediumExample_04.main(null);
		matrixMediumExample_04 w = null;
		// Polls for up to about 5 seconds until that new window is showing.
		for (int i = 0; (w == null) && (i < 100); i++) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames()) {
				if ((f instanceof matrixMediumExample_04) && f.isShowing() && !before.contains(f)) {
					w = (matrixMediumExample_04) f;
				}
			}
		}
		// A fresh matrix: type 0, no occupied sub-matrix (-1) and room for 4, which the text field
		// mirrors.
		assertEquals(0, LIB.s_getMatrixType_Medium(w.matrix));
		assertEquals(-1, LIB.s_getHighestOccupiedMatrixID_Medium(w.matrix));
		assertEquals(4, LIB.s_getMaxNumberOfMatrices_Medium(w.matrix));
		assertEquals("4", text(w, "jTextFieldMaxNumberOfMatrices"));
		assertEquals(3, w.getJMenuBar().getMenuCount());
		// Feeding stays disabled until input files are chosen.
		assertFalse(enabled(w, "jButtonFeedMatrix"));
	}

	@Test
	public void languageMenuThenHelpSwitchesTheTooltips() throws Exception {
		matrixMediumExample_04 w = window();
		JComponent help = (JComponent) get(w, "jLabelHelp");
		JComponent apply = (JComponent) get(w, "jButtonApply");
		onEdt(() -> {
			menuItem(w, "Deutsch").doClick();
			// The tooltips are checked only after this click on the help label, which follows each
			// language choice.
			help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
		assertTrue(apply.getToolTipText().startsWith("Alle Einstellungen"));
		onEdt(() -> {
			menuItem(w, "English").doClick();
			help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
		assertTrue(apply.getToolTipText().startsWith("Apply all settings"));
	}

	@Test
	public void selectedDirectoryStandsForItsFilesAndEnablesFeed() throws Exception {
		matrixMediumExample_04 w = window();
		click(w, "jButtonApply");
		selectFiles(w);
		assertEquals(dir.getAbsolutePath(), text(w, "jTextFieldNameOfTextFileOrDirectory"));
		String[] files = w._ansiInputFilesForm.g_inputANSIFilesStrings.clone();
		// Sorted because the directory listing order is not fixed; the subdirectory is absent, the
		// binary file is present.
		Arrays.sort(files);
		assertEquals(Arrays.asList(new File(dir, "a.txt").getPath(), new File(dir, "c.bin").getPath()), Arrays.asList(files));
		assertEquals(2, w._ansiInputFilesForm.jListInputANSIFiles.getModel().getSize());
		assertTrue(enabled(w, "jButtonFeedMatrix"));
	}

	@Test
	public void fileListRemovesInputsAndShowsAnOutputFile() throws Exception {
		matrixMediumExample_04 w = feed(window());
		String generated = generateSuccessorFile(w, "out");
		click(w, "jButtonEditViewTextFileList");
		assertTrue(w._ansiInputFilesForm.isVisible());
		// The generated file is the first entry of the output list, and selecting it loads exactly
		// its contents.
		onEdt(() -> w._ansiInputFilesForm.jListOutputANSIFiles.setSelectedIndex(0));
		assertEquals(generated, text(w._ansiInputFilesForm, "jTextAreaANSIText"));
		onEdt(() -> w._ansiInputFilesForm.jListInputANSIFiles.setSelectedIndex(0));
		click(w._ansiInputFilesForm, "jButtonRemoveInputFiles");
		assertEquals(1, w._ansiInputFilesForm.g_inputANSIFilesStrings.length);
		// Removing the first input leaves one file, both in the array and in the list model.
		assertEquals(1, w._ansiInputFilesForm.jListInputANSIFiles.getModel().getSize());
	}

	@Test
	public void applyHandsTheSettingsOnAndRefusesAnIllegalLength() throws Exception {
		matrixMediumExample_04 w = window();
		selectFiles(w);
		setText(w, "jTextFieldMaxSequenceLength", "64");
		// 64 is inside the 20-128 range: no dialog, the value reaches the native matrix and
		// feeding is enabled.
		assertNull(answerClick(w, "jButtonApply"));
		assertEquals(64, LIB.s_getGlobalMaxPhraseLengthForUpdateWithSequence_Medium(w.matrix));
		assertTrue(enabled(w, "jButtonFeedMatrix"));
		setText(w, "jTextFieldMaxSequenceLength", "129");
		// 129 is refused with a dialog, and feeding is disabled again until valid settings are
		// applied.
		assertTrue(answerClick(w, "jButtonApply").contains("Illegal parameter settings"));
		assertFalse(enabled(w, "jButtonFeedMatrix"));
	}

	@Test
	public void feedLearnsTheTextFilesAndChoosesAGoodSubMatrix() throws Exception {
		matrixMediumExample_04 w = window();
		selectFiles(w);
		// the text file, then the binary file, which adds nothing to the printed count
		Arrays.sort(w._ansiInputFilesForm.g_inputANSIFilesStrings);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture the count printed while feeding, then restored in
		// finally, so a failure cannot leave later output going into this buffer.
		System.setOut(new PrintStream(printed, true));
		try {
			click(w, "jButtonApply");
			assertNull(answerClick(w, "jButtonFeedMatrix"));
		} finally {
			System.setOut(out);
		}
		IntBuffer newElements = IntBuffer.allocate(1);
		// A separate matrix fed with a.txt alone gives the expected count; since c.bin adds
		// nothing, the printed total must equal it.
		LIB.s_updateMatrixWithANSIFile_Medium(LIB.s_createNewMatrix_Medium(4), KHMatrixShared.getByteBufferFromString(new File(dir, "a.txt").getPath()), newElements);
		assertTrue(printed.toString(), printed.toString().contains("ANSI Files: " + newElements.get(0) + "\n"));
		// After feeding with 4 sub-matrices, the matrix has type 3 and sub-matrix 3 is current, as
		// the text field shows.
		assertEquals(3, LIB.s_getMatrixType_Medium(w.matrix));
		assertEquals(3, LIB.s_getCurrentMatrixID_Medium(w.matrix));
		assertEquals("3", text(w, "jTextFieldCurrentMatrixID"));
		// On average every written element has a write count of at least 2.
		assertTrue(LIB.s_getNumberOfWriteCounts_Medium(w.matrix) >= 2 * LIB.s_getNumberOfWriteElements_Medium(w.matrix));
		assertTrue(enabled(w, "jButtonGenerateSuccessorTextFile"));
		assertTrue(enabled(w, "jButtonListenToMatrix"));
	}

	@Test
	public void startSequencesAreWhereReadingStarts() throws Exception {
		matrixMediumExample_04 w = feed(window());
		click(w, "jButtonGenerateStartSequenceFromBegin");
		// Generating from the beginning of the learned text gives " Hello", six characters.
		assertEquals(" Hello", text(w, "jTextFieldStartSequence"));
		click(w, "jButtonGenerateRandomStartSequence");
		assertEquals(6, text(w, "jTextFieldStartSequence").length());
		assertAlphabet(text(w, "jTextFieldStartSequence"));
		click(w, "jButtonSelectEmptyStartSequence");
		assertEquals("", text(w, "jTextFieldStartSequence"));
		click(w, "jRadioButtonSuccessMethod1");
		click(w, "jButtonApply");
		setText(w, "jTextFieldStartSequence", "Hel");
		click(w, "jButtonManualStartSequence");
		// With the most-likely method, the text read after the manual start "Hel" continues the
		// input.
		assertTrue(generateSuccessorFile(w, "manual").startsWith("lo world. Hello world. "));
	}

	@Test
	public void successorTextFileHoldsTheSuccessorsAskedFor() throws Exception {
		matrixMediumExample_04 w = feed(window());
		File chosen = new File(tmp.getRoot(), "succ");
		AbstractButton select = (AbstractButton) get(w, "jButtonSelectSuccessorFile");
		answer(select::doClick, choose(chosen));
		assertEquals("succ", text(w, "jTextFieldSuccessorFile"));
		click(w, "jButtonGenerateSuccessorTextFile");
		// The window appends "_matrixID" plus the current sub-matrix ID and ".txt" to the chosen
		// name.
		File written = new File(chosen.getPath() + "_matrixID3.txt");
		String s = Files.readString(written.toPath(), StandardCharsets.ISO_8859_1);
		// 1000 is the successor count the window uses when the field is left unchanged.
		assertEquals(1000, s.length());
		assertAlphabet(s);
		assertEquals(written.getAbsolutePath(), w._ansiInputFilesForm.jListOutputANSIFiles.getModel().getElementAt(0));
	}

	@Test
	public void listenStreamsSuccessorsIntoTheAnsiWindow() throws Exception {
		matrixMediumExample_04 w = feed(window());
		click(w, "jButtonListenToMatrix");
		w._ansiInputFilesForm.g_ansiThread.join(10000);
		// This empty event waits behind every append the finished thread queued, so the text area
		// is complete.
		onEdt(() -> { });
		assertTrue(w._ansiInputFilesForm.isVisible());
		String s = text(w._ansiInputFilesForm, "jTextAreaANSIText");
		assertEquals(1000, s.length());
		assertAlphabet(s);
		assertEquals(100, ((javax.swing.JProgressBar) get(w, "jProgressBarMatrix")).getValue());
		// start sequences set while a longer stream runs
		setText(w, "jTextFieldNumberOfSuccessors", "100000");
		click(w, "jButtonApply");
		click(w, "jButtonListenToMatrix");
		// Creates start sequences from the test thread while the reader runs; the stream must
		// still deliver all 100000 characters.
		while (w._ansiInputFilesForm.g_ansiThread.isAlive()) {
			w.generateNormalANSIStartSequence();
		}
		onEdt(() -> { });
		assertEquals(100000, text(w._ansiInputFilesForm, "jTextAreaANSIText").length());
	}

	@Test
	public void resetShowsTheMatrixValuesAndGuiDefaults() throws Exception {
		matrixMediumExample_04 w = window();
		setText(w, "jTextFieldMaxSequenceLength", "64");
		feed(w);
		click(w, "jButtonGenerateStartSequenceFromBegin");
		setText(w, "jTextFieldStartSequence", "xyz");
		setText(w, "jTextFieldMaxSequenceLength", "99");
		click(w, "jButtonResetToPresetValues");
		// Preset values come from the fed matrix (" Hello", length 64), not from what was typed
		// afterwards.
		assertEquals(" Hello", text(w, "jTextFieldStartSequence"));
		assertEquals("64", text(w, "jTextFieldMaxSequenceLength"));
		click(w, "jButtonResetToGUIDefaults");
		// GUI defaults ignore the matrix and give a length of 32.
		assertEquals("32", text(w, "jTextFieldMaxSequenceLength"));
	}

	@Test
	public void savedMatrixIsReadBackAndUsedWithItsSettings() throws Exception {
		matrixMediumExample_04 w = window();
		setText(w, "jTextFieldMaxSequenceLength", "40");
		feed(w);
		File saved = new File(tmp.getRoot(), "saved.matrix");
		answer(menuItem(w, "Save matrix...")::doClick, choose(saved));
		// /dev/full opens but fails every write (on Linux), so saving must report the error
		// message shown.
		assertEquals("Error: cannot write the matrix to /dev/full", answer(menuItem(w, "Save matrix...")::doClick, choose(new File("/dev/full")), JDialog::dispose));
		matrixMediumExample_04 w2 = window();
		answer(menuItem(w2, "Open matrix...")::doClick, choose(saved));
		// Opening a saved matrix brings back its settings and current sub-matrix along with its
		// elements.
		assertEquals("40", text(w2, "jTextFieldMaxSequenceLength"));
		assertEquals("3", text(w2, "jTextFieldCurrentMatrixID"));
		assertEquals(LIB.s_getNumberOfMatrixElements_Medium(w.matrix), LIB.s_getNumberOfMatrixElements_Medium(w2.matrix));
		// Using the read matrix shows no dialog and enables generation, just as feeding does.
		assertNull(answerClick(w2, "jButtonUseReadMatrix"));
		assertTrue(enabled(w2, "jButtonGenerateSuccessorTextFile"));
		String s = generateSuccessorFile(w2, "fromRead");
		assertEquals(1000, s.length());
		assertAlphabet(s);
	}

	@Test
	public void headerAndElementsWindowsFollowFeedAndTheMatrixID() throws Exception {
		matrixMediumExample_04 w = window();
		onEdt(() -> {
			menuItem(w, "matrix header").doClick();
			menuItem(w, "matrix elements").doClick();
		});
		assertTrue(w._headerForm.isVisible() && w._editForm.isVisible());
		assertTrue(text(w._headerForm, "jTextAreaMatrix").contains("matrix type: 0"));
		feed(w);
		// Both windows update after feeding without being reopened.
		assertTrue(text(w._headerForm, "jTextAreaMatrix").contains("matrix type: 3\ncurrent matrix ID: 3"));
		assertTrue(text(w._editForm, "jTextAreaMatrix").contains("\"Hell\" -> \"o\" : 3\n"));
		JScrollBar id = (JScrollBar) get(w, "jScrollBarMatrixID");
		// Moving the ID scroll bar makes the windows show sub-matrix 0, which has single-character
		// contexts.
		onEdt(() -> id.setValue(0));
		assertTrue(text(w._headerForm, "jTextAreaMatrix").contains("current matrix ID: 0"));
		assertTrue(text(w._editForm, "jTextAreaMatrix").contains("\"H\" -> \"e\" : 3\n"));
	}

	@Test
	public void scrollBarsSetTheSubMatrices() throws Exception {
		matrixMediumExample_04 w = window();
		JScrollBar max = (JScrollBar) get(w, "jScrollBarMaxNumberOfMatrices");
		onEdt(() -> max.setValue(6));
		assertEquals("6", text(w, "jTextFieldMaxNumberOfMatrices"));
		feed(w);
		assertEquals(6, LIB.s_getMaxNumberOfMatrices_Medium(w.matrix));
		// With 6 sub-matrices, feeding fills IDs 0 to 5.
		assertEquals(5, LIB.s_getHighestOccupiedMatrixID_Medium(w.matrix));
		JScrollBar id = (JScrollBar) get(w, "jScrollBarMatrixID");
		onEdt(() -> id.setValue(1));
		assertEquals(1, LIB.s_getCurrentMatrixID_Medium(w.matrix));
		assertEquals("1", text(w, "jTextFieldCurrentMatrixID"));
	}

	// ---- rules and error paths that the jobs rest on ----

	@Test
	public void overDeterminedRulesGoOnlyAboveSubMatrixZeroAndOnlyWhenChecked() throws Exception {
		matrixMediumExample_04 kept = window();
		// kept resets to the presets and toggles the removal checkbox; removed keeps the window's
		// initial settings.
		click(kept, "jButtonResetToPresetValues");
		click(kept, "jCheckBoxRemoveOverdeterminedRules");
		feed(kept);
		matrixMediumExample_04 removed = feed(window());
		for (matrixMediumExample_04 w : Arrays.asList(kept, removed)) {
			// Element counts are per current sub-matrix, so both matrices are switched to the same
			// ID before comparing.
			LIB.s_setCurrentMatrixID_Medium(w.matrix, 3);
		}
		assertTrue(LIB.s_getNumberOfMatrixElements_Medium(removed.matrix) < LIB.s_getNumberOfMatrixElements_Medium(kept.matrix));
		for (matrixMediumExample_04 w : Arrays.asList(kept, removed)) {
			LIB.s_setCurrentMatrixID_Medium(w.matrix, 0);
		}
		assertEquals(LIB.s_getNumberOfMatrixElements_Medium(kept.matrix), LIB.s_getNumberOfMatrixElements_Medium(removed.matrix));
	}

	@Test
	public void enabledStopItemEndsTheSuccessorFileAtTheEndOfASequence() throws Exception {
		matrixMediumExample_04 w = window();
		click(w, "jButtonResetToPresetValues");
		click(w, "jCheckBoxUseEndOfSequence");
		click(w, "jCheckBoxEnableStopItem");
		feed(w);
		String s = generateSuccessorFile(w, "stopped");
		// The first '.' must be the last character: reading stopped at the end of the first
		// sequence.
		assertEquals(s, s.length() - 1, s.indexOf('.'));
	}

	@Test
	public void feedWithNoFilesLeftDoesNothing() throws Exception {
		matrixMediumExample_04 w = window();
		selectFiles(w);
		click(w, "jButtonApply");
		click(w, "jButtonEditViewTextFileList");
		// Selects both inputs so that removal leaves an empty list.
		onEdt(() -> w._ansiInputFilesForm.jListInputANSIFiles.setSelectionInterval(0, 1));
		click(w._ansiInputFilesForm, "jButtonRemoveInputFiles");
		assertEquals(0, w._ansiInputFilesForm.g_inputANSIFilesStrings.length);
		assertNull(answerClick(w, "jButtonFeedMatrix"));
		// Feeding with no files left shows no dialog and leaves the matrix at type 0.
		assertEquals(0, LIB.s_getMatrixType_Medium(w.matrix));
	}

	@Test
	public void listenToAnEmptyMatrixDoesNothing() throws Exception {
		matrixMediumExample_04 w = window();
		click(w, "jButtonListenToMatrix");
		// With nothing learned, no reader thread starts and the text window stays hidden.
		assertNull(w._ansiInputFilesForm.g_ansiThread);
		assertFalse(w._ansiInputFilesForm.isVisible());
	}

	@Test
	public void openRefusesFilesThatAreNoAnsiTextMatrix() throws Exception {
		matrixMediumExample_04 w = window();
		String message = answer(menuItem(w, "Open matrix...")::doClick, choose(new File(dir, "a.txt")), JDialog::dispose);
		// A plain text file is refused when opened as a matrix.
		assertTrue(message, message.startsWith("Error: cannot read a matrix"));
		File saved = new File(tmp.getRoot(), "saved.matrix");
		answer(menuItem(feed(window()), "Save matrix...")::doClick, choose(saved));
		List<String> lines = Files.readAllLines(saved.toPath());
		// Replaces the leading "3 " of the third line with "1 ": open still accepts the file, but
		// using it is refused as not an ANSI text matrix.
		lines.set(2, lines.get(2).replaceFirst("^3 ", "1 "));
		Files.write(saved.toPath(), lines);
		answer(menuItem(w, "Open matrix...")::doClick, choose(saved));
		assertTrue(answerClick(w, "jButtonUseReadMatrix").contains("not a ANSI text matrix"));
	}
}
