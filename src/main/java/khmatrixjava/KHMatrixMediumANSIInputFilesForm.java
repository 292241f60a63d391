/*
 * Shows the text files that feed the matrix, the text files generated from it, and the text
 * streamed out of it. The main form (_baseForm) fills the public fields and lists. Removing inputs
 * keeps g_inputANSIFilesStrings equal to the input list model, and choosing an output file loads
 * that file into the text area. readFromMatrixActionPerformed starts a background thread that
 * pulls one character at a time from _baseForm.matrix. Each character, with a progress percentage,
 * goes to the event thread for the text area and the main form's progress bar.
 */
package khmatrixjava;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.DefaultListModel;

/**
 * The main window for ANSI text applications: the input files, the generated output files,
 * and the text read from the matrix.
 */
public class KHMatrixMediumANSIInputFilesForm extends javax.swing.JFrame {

	public File g_inputANSIFileOrDirectory = null;
	public String[] g_inputANSIFilesStrings = null;
	/**
	 * Built once per window with its trailing 0 byte, so it can go straight to native calls that
	 * take such an extension list, like s_fileIsTextFile.
	 */
	public ByteBuffer g_ansiFileNameList = KHMatrixShared.getByteBufferFromString("txt;asc;text");
	public File g_successorANSIFile = null;
	public String g_successorANSIFileString = null;
	/**
	 * Stays null until the first read starts; the tests rely on that to see that nothing was
	 * started.
	 */
	public Thread g_ansiThread = null;

	public javax.swing.JList<String> jListInputANSIFiles;
	public javax.swing.JList<String> jListOutputANSIFiles;
	private javax.swing.JButton jButtonRemoveInputFiles;
	private javax.swing.JTextArea jTextAreaANSIText;

	private final KHMatrixMediumExampleForm _baseForm;

	public KHMatrixMediumANSIInputFilesForm(KHMatrixMediumExampleForm baseForm) {
		_baseForm = baseForm;
		initComponents();
	}

	private void initComponents() {
		jListInputANSIFiles = new javax.swing.JList<>(new DefaultListModel<String>());
		jListOutputANSIFiles = new javax.swing.JList<>(new DefaultListModel<String>());
		jButtonRemoveInputFiles = new javax.swing.JButton();
		jTextAreaANSIText = new javax.swing.JTextArea(30, 60);

		setTitle("ANSI text files");
		jButtonRemoveInputFiles.setText("remove selected input files");
		jButtonRemoveInputFiles.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonRemoveInputFilesActionPerformed(evt);
			}
		});
		jListOutputANSIFiles.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jListOutputANSIFiles.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				jListOutputANSIFilesValueChanged(evt);
			}
		});
		jTextAreaANSIText.setLineWrap(true);
		jTextAreaANSIText.setEditable(false);

		javax.swing.JPanel jPanelInputFiles = new javax.swing.JPanel(new java.awt.BorderLayout());
		jPanelInputFiles.setBorder(javax.swing.BorderFactory.createTitledBorder("input files"));
		jPanelInputFiles.add(new javax.swing.JScrollPane(jListInputANSIFiles), java.awt.BorderLayout.CENTER);
		jPanelInputFiles.add(jButtonRemoveInputFiles, java.awt.BorderLayout.SOUTH);
		javax.swing.JScrollPane jScrollPaneOutputFiles = new javax.swing.JScrollPane(jListOutputANSIFiles);
		jScrollPaneOutputFiles.setBorder(javax.swing.BorderFactory.createTitledBorder("output files"));
		javax.swing.JPanel jPanelFiles = new javax.swing.JPanel(new java.awt.GridLayout(0x2, 0x1));
		jPanelFiles.setPreferredSize(new java.awt.Dimension(400, 500));
		jPanelFiles.add(jPanelInputFiles);
		jPanelFiles.add(jScrollPaneOutputFiles);
		getContentPane().add(jPanelFiles, java.awt.BorderLayout.WEST);
		getContentPane().add(new javax.swing.JScrollPane(jTextAreaANSIText), java.awt.BorderLayout.CENTER);
		pack();
	}

	private void jButtonRemoveInputFilesActionPerformed(java.awt.event.ActionEvent evt) {
		// Removes by value from a list of the selected values taken before the loop, so indices
		// shifting as entries go cannot skip or hit the wrong file.
		DefaultListModel<String> model = (DefaultListModel<String>) jListInputANSIFiles.getModel();
		for (String fileName : jListInputANSIFiles.getSelectedValuesList()) {
			model.removeElement(fileName);
		}
		// Rebuilds the array from the model so feeding sees exactly what is left; with every file
		// removed it becomes an empty array, not null.
		g_inputANSIFilesStrings = new String[model.size()];
		model.copyInto(g_inputANSIFilesStrings);
	}

	private void jListOutputANSIFilesValueChanged(javax.swing.event.ListSelectionEvent evt) {
		String fileName = jListOutputANSIFiles.getSelectedValue();
		// Skips the intermediate events of a selection still being dragged, and the null value
		// after the selection is cleared, so each settled choice reads the file once.
		if (evt.getValueIsAdjusting() || (fileName == null)) {
			return;
		}
		try {
			// Reads the whole file and decodes each byte as one char in ISO-8859-1, as
			// readFromMatrix turns each item into one char.
			jTextAreaANSIText.setText(new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			// A missing or unreadable file shows its error in the text area instead of throwing
			// out of the listener.
			jTextAreaANSIText.setText("cannot read " + fileName + ": " + e.getMessage());
		}
	}

	/**
	 * starts g_ansiThread, which streams up to g_numberOfSuccessors items from the matrix into the text area
	 */
	public void readFromMatrixActionPerformed() {
		jTextAreaANSIText.setText("");
		g_ansiThread = new Thread(new Runnable() {
			public void run() {
				readFromMatrix();
			}
		});
		// Callers that need the complete text join g_ansiThread; the tests then run an empty
		// invokeAndWait so the queued appends are done.
		g_ansiThread.start();
	}

	private void readFromMatrix() {
		// Read once, so a change on the main form during the run alters neither the loop bound nor
		// the percentages.
		int numberOfSuccessors = _baseForm.g_numberOfSuccessors;
		for (int i = 0; i < numberOfSuccessors; i++) {
			int item = KHMatrixJavaLibrary.INSTANCE.s_readNextAnsiObjex_Medium(_baseForm.matrix);
			// A negative item ends the stream early; the progress bar keeps the last percentage
			// reached.
			if (item < 0x0) {
				break;
			}
			final String text = String.valueOf((char) item);
			// Computed in long so (i + 1) * 100 cannot overflow int for large counts. For example,
			// i = 499 of 1000 gives 500 * 100 / 1000 = 50, and the last item i = n - 1 gives n *
			// 100 / n = 100.
			final int progress = (int) ((i + 1L) * 100 / numberOfSuccessors);
			// Swing components are touched only on the event thread, and invokeLater keeps the
			// order, so characters are appended in the order they were read.
			java.awt.EventQueue.invokeLater(new Runnable() {
				public void run() {
					jTextAreaANSIText.append(text);
					_baseForm.jProgressBarMatrix.setValue(progress);
				}
			});
		}
	}
}
