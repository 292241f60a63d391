/*
 * Holds the tooltip texts and the conversions from Java strings to the buffers the native calls
 * take. Each TTT array has German at index 0 and English at index 1, so indexing with
 * _userLanguageID picks the text. getByteBufferFromString builds the 0-terminated byte buffers
 * used for file names, the extension list and descriptions. getIntBufferFromString builds the int
 * sequences used for start sequences.
 */
package khmatrixjava;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

import com.sun.jna.Native;

/**
 * Strings and helpers shared by the KHMatrix forms.
 */
public class KHMatrixShared {

	/**
	 * 0: German, 1: English (the order of every TTT array)
	 */
	public static int _userLanguageID = Locale.getDefault().getLanguage().equals("de") ? 0 : 1;

	/**
	 * The test shows that sub-matrix 0 keeps the same element count whether or not these rules are
	 * removed, and only higher sub-matrices shrink.
	 */
	public final static String[] TTTEFjButtonRemoveOverDeterminedRules = new String[]{
		"Überbestimmte Regeln (nur einmal gesehene Kontexte, die nur die Eingabe kopieren) nach dem Füttern entfernen",
		"remove over-determined rules (contexts seen only once, which would only copy the input) after feeding",
		"S"
	};

	/**
	 * Together with end items at feeding, the test expects a generated file to stop right after
	 * its first '.'.
	 */
	public final static String[] TTTEFjCheckBoxMediumLevelEnableStopItem = new String[]{
		"Beim Lesen am Ende einer Sequenz anhalten",
		"stop reading at the end of a sequence",
		"S"
	};

	public final static String[] TTTEFjCheckBoxMediumLevelRestartWithTrueStartItem = new String[]{
		"Nach dem Ende einer Sequenz mit dem Start-Element neu beginnen",
		"after the end of a sequence, go on from the start item",
		"S"
	};

	public final static String[] TTTEFjCheckBoxMediumLevelUseEndOfSequence = new String[]{
		"Jede Sequenz beim Füttern mit einem End-Element abschließen",
		"close every sequence with an end item when feeding",
		"S"
	};

	public final static String[] TTTEFjCheckBoxMediumLevelUsePhrasesForUpdateMatrixWithLongANSIText = new String[]{
		"Den Text beim Füttern nach ganzen Sätzen ('.', '!', '?') in Sequenzen teilen",
		"cut the text into sequences at whole phrases ('.', '!', '?') when feeding",
		"S"
	};

	public final static String[] TTTEFjCheckBoxMediumLevelUseStartOfSequence = new String[]{
		"Jede Sequenz beim Füttern mit einem Start-Element beginnen",
		"begin every sequence with a start item when feeding",
		"S"
	};

	public final static String[] TTTEFjComboBoxLanguage = new String[]{
		"Sprache der Text-Dateien",
		"language of the text files",
		"S"
	};

	public final static String[] TTTEFjComboBoxPreProcType = new String[]{
		"Vorverarbeitung der Text-Dateien vor dem Füttern",
		"preprocessing of the text files before feeding",
		"S"
	};

	public final static String[] TTTEFjPanelSuccessorMethod = new String[]{
		"Methode, mit der die Nachfolger aus der Matrix gewählt werden",
		"method by which the successors are chosen from the matrix",
		"S"
	};

	/**
	 * With this method the output follows the input deterministically: from start sequence "Hel"
	 * the test expects "lo world. Hello world. " to follow.
	 */
	public final static String[] TTTEFjRadioButtonSuccessMethod1 = new String[]{
		"Immer den wahrscheinlichsten Nachfolger wählen",
		"always choose the most likely successor",
		"S"
	};

	public final static String[] TTTEFjRadioButtonSuccessMethod2 = new String[]{
		"Jeden bekannten Nachfolger gleich wahrscheinlich wählen",
		"choose every known successor with equal chance",
		"S"
	};

	public final static String[] TTTEFjRadioButtonSuccessMethod3 = new String[]{
		"Nachfolger zufällig nach ihrer Häufigkeit wählen",
		"choose successors at random, weighted by how often they were seen",
		"S"
	};

	/**
	 * The same range is enforced on apply: the test sees 64 accepted and 129 refused with an
	 * illegal-parameter message.
	 */
	public final static String[] TTTEFjTextFieldMaxPhraseLengthForUpdateWithSequence = new String[]{
		"Maximale Länge einer Sequenz beim Füttern (20-128)",
		"maximal length of a sequence when feeding (20-128)",
		"S"
	};

	public final static String[] TTTEFjTextFieldSkillOutputLevel = new String[]{
		"Stufe der Ausgabe (1-100)",
		"skill output level (1-100)",
		"S"
	};

	public final static String[] TTTEXFjMenuItemEditViewAnsiInputFiles = new String[]{
		"Liste der Input- und Output-Textdateien ansehen und bearbeiten",
		"view and edit the list of input and output text files",
		"S"
	};

	public final static String[] TTTIFFjRadioButtonStartSequence = new String[]{
		"Die wahrscheinlichste Startsequenz aus der Matrix erzeugen",
		"generate the most likely start sequence from the matrix",
		"S"
	};

	public final static String[] TTTIFFjRadioButtonStartSequenceEmpty = new String[]{
		"Eine leere Startsequenz verwenden: das Lesen beginnt am Start-Element",
		"use an empty start sequence: reading begins at the start item",
		"S"
	};

	public final static String[] TTTIFFjRadioButtonStartSequenceRandom = new String[]{
		"Eine zufällige Startsequenz aus der Matrix erzeugen",
		"generate a random start sequence from the matrix",
		"S"
	};

	/**
	 * one int per character
	 */
	public static IntBuffer getIntBufferFromString(String s) {
		// Uses UTF-16 code units, so a character outside the Basic Multilingual Plane becomes two
		// ints, and an empty string gives an empty buffer; the buffer is array-backed.
		return IntBuffer.wrap(s.chars().toArray());
	}

	/**
	 * the ANSI bytes of the string in the platform's encoding (as JNA passes strings, and as file names need it), with a trailing 0
	 */
	public static ByteBuffer getByteBufferFromString(String s) {
		// Uses JNA's default string encoding so file names arrive in the same bytes a String
		// argument would, as a folder like "Übungstexte" needs; unmappable characters get the
		// charset's replacement byte.
		byte[] bytes = s.getBytes(Charset.forName(Native.getDefaultStringEncoding()));
		// copyOf pads with one zero byte as the C terminator: "txt" becomes the four bytes t, x,
		// t, 0.
		return ByteBuffer.wrap(java.util.Arrays.copyOf(bytes, bytes.length + 0x1));
	}
}
