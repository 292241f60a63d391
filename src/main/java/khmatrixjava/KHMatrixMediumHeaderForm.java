/*
 * Shows a read-only text summary of the main form's matrix and is the base of the elements window,
 * which overrides readMatrixText. updateWindow reads fresh values from the native library on each
 * call. It leaves the text unchanged while the main form has no matrix yet.
 */
package khmatrixjava;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The matrix header window: description, matrix type, IDs and counts, read again from the matrix by updateWindow().
 */
public class KHMatrixMediumHeaderForm extends javax.swing.JFrame {

	protected final KHMatrixMediumExampleForm _baseForm;
	private javax.swing.JTextArea jTextAreaMatrix;

	public KHMatrixMediumHeaderForm(KHMatrixMediumExampleForm baseForm, String title) {
		_baseForm = baseForm;
		jTextAreaMatrix = new javax.swing.JTextArea(20, 60);
		jTextAreaMatrix.setEditable(false);
		setTitle(title);
		getContentPane().add(new javax.swing.JScrollPane(jTextAreaMatrix));
		pack();
	}

	public void updateWindow() {
		// Every native getter needs the handle, so nothing is read before a matrix exists.
		if (_baseForm.matrix != null) {
			jTextAreaMatrix.setText(readMatrixText());
		}
	}

	protected String readMatrixText() {
		// A 4 KiB buffer; the returned length is the number of description bytes decoded.
		ByteBuffer description = ByteBuffer.allocate(0x1000);
		int length = KHMatrixJavaLibrary.INSTANCE.s_getMatrixDescription_Medium(_baseForm.matrix, description, description.capacity());
		// Each getter is called again on every update, so the ID and counts follow whichever
		// sub-matrix is current at that moment.
		return "description: " + new String(description.array(), 0, length, StandardCharsets.ISO_8859_1)
			+ "\nmatrix type: " + KHMatrixJavaLibrary.INSTANCE.s_getMatrixType_Medium(_baseForm.matrix)
			+ "\ncurrent matrix ID: " + KHMatrixJavaLibrary.INSTANCE.s_getCurrentMatrixID_Medium(_baseForm.matrix)
			+ "\nhighest occupied matrix ID: " + KHMatrixJavaLibrary.INSTANCE.s_getHighestOccupiedMatrixID_Medium(_baseForm.matrix)
			+ "\nnumber of elements: " + KHMatrixJavaLibrary.INSTANCE.s_getNumberOfMatrixElements_Medium(_baseForm.matrix)
			+ "\nnumber of write counts: " + KHMatrixJavaLibrary.INSTANCE.s_getNumberOfWriteCounts_Medium(_baseForm.matrix)
			+ "\nnumber of write elements: " + KHMatrixJavaLibrary.INSTANCE.s_getNumberOfWriteElements_Medium(_baseForm.matrix) + "\n";
	}
}
