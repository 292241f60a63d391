package khmatrixjava;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The matrix elements window: the elements of the current sub-matrix (context, successor, write count).
 */
public class KHMatrixMediumEditForm extends KHMatrixMediumHeaderForm {

	public KHMatrixMediumEditForm(KHMatrixMediumExampleForm baseForm) {
		super(baseForm, "matrix elements");
	}

	@Override
	protected String readMatrixText() {
		// 1 MiB (0x100000 bytes); its capacity is passed as the limit, and the returned length is
		// decoded as bytes.
		ByteBuffer text = ByteBuffer.allocate(0x100000);
		int length = KHMatrixJavaLibrary.INSTANCE.s_getMatrixElementsAsText_Medium(_baseForm.matrix, text, text.capacity());
		return new String(text.array(), 0, length, StandardCharsets.ISO_8859_1);
	}
}
