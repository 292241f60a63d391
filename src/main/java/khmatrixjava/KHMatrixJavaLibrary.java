/*
 * Declares the native KHMatrix functions that the forms and tests call, bound through JNA by
 * method name when INSTANCE is first used. s_createNewMatrix_Medium returns the matrix handle, and
 * every other method here takes that Pointer first, except dbPrintf, s_flushStdOut and
 * s_fileIsTextFile. So a matrix must be created before any of those calls, and the native side
 * owns it. Text and file-name arguments come from KHMatrixShared.getByteBufferFromString, and
 * sequences from getIntBufferFromString. Results return as ints or through IntBuffer
 * out-parameters.
 */
package khmatrixjava;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * JNA binding of the native KHMatrix library (libKHMatrix; stubs/ holds its stand-in).
 * The matrix handle is a Pointer, file names and texts are 0-terminated ANSI ByteBuffers,
 * out-parameters are array-backed IntBuffers.
 */
public interface KHMatrixJavaLibrary extends Library {

	/**
	 * Native.load runs in the interface's static initialiser, so a library that cannot be found
	 * fails the first access to INSTANCE, not each call.
	 */
	KHMatrixJavaLibrary INSTANCE = Native.load("KHMatrix", KHMatrixJavaLibrary.class);

	/**
	 * JNA passes args as C variadic arguments, so each argument must match its conversion in
	 * format.
	 */
	int dbPrintf(int level, String format, Object... args);

	void s_flushStdOut();

	/**
	 * A new matrix reports type 0 and highest occupied ID -1, and gets its maximum from this
	 * argument; the test creates one with 4 and reads 4 back.
	 */
	Pointer s_createNewMatrix_Medium(int maxNumberOfMatrices);

	int s_setMaxNumberOfMatrices_Medium(Pointer matrix, int maxNumberOfMatrices);

	int s_getMaxNumberOfMatrices_Medium(Pointer matrix);

	int s_setGlobalDefaultMatrixPropertiesForANSIText_Medium(Pointer matrix);

	int s_checkGlobalMatrixPropertiesForANSIText_Medium(Pointer matrix);

	int s_setGlobalPreProcessingType_Medium(Pointer matrix, int preProcessingType);

	int s_getGlobalPreProcessingType_Medium(Pointer matrix);

	int s_setGlobalMaxPhraseLengthForUpdateWithSequence_Medium(Pointer matrix, int maxPhraseLength);

	int s_getGlobalMaxPhraseLengthForUpdateWithSequence_Medium(Pointer matrix);

	int s_setGlobalUseStartOfSequence_Medium(Pointer matrix, int useStartOfSequence);

	int s_getGlobalUseStartOfSequence_Medium(Pointer matrix);

	int s_setGlobalUseEndOfSequence_Medium(Pointer matrix, int useEndOfSequence);

	int s_getGlobalUseEndOfSequence_Medium(Pointer matrix);

	int s_setGlobalLanguage_Medium(Pointer matrix, int language);

	int s_getGlobalLanguage_Medium(Pointer matrix);

	int s_setGlobalUsePhrasesForUpdateMatrixWithLongANSIText_Medium(Pointer matrix, int usePhrases);

	int s_getGlobalUsePhrasesForUpdateMatrixWithLongANSIText_Medium(Pointer matrix);

	int s_setGlobalSuccessorMethod_Medium(Pointer matrix, int successorMethod);

	int s_setGlobalEnableStopItem_Medium(Pointer matrix, int enableStopItem);

	int s_setGlobalRestartWithTrueStartItem_Medium(Pointer matrix, int restartWithTrueStartItem);

	int s_setGlobalSkillOutputLevel_Medium(Pointer matrix, int skillOutputLevel);

	int s_setSucessorMethod_Medium(Pointer matrix, int successorMethod);

	int s_getSuccessorMethod_Medium(Pointer matrix);

	int s_setEnableStopItem_Medium(Pointer matrix, int enableStopItem);

	int s_getEnableStopItem_Medium(Pointer matrix);

	int s_setRestartWithTrueStartItem_Medium(Pointer matrix, int restartWithTrueStartItem);

	int s_getRestartWithTrueStartItem_Medium(Pointer matrix);

	int s_setSkillOutputLevel_Medium(Pointer matrix, int skillOutputLevel);

	int s_getSkillOutputLevel_Medium(Pointer matrix);

	int s_setMatrixDescription_Medium(Pointer matrix, ByteBuffer description);

	/**
	 * The forms decode exactly the returned count of bytes from the buffer's array, so the result
	 * is taken as the description length, at most size.
	 */
	int s_getMatrixDescription_Medium(Pointer matrix, ByteBuffer description, int size);

	/**
	 * fileNameList is a ';'-separated, 0-terminated list of extensions, as in the input form's
	 * "txt;asc;text".
	 */
	int s_fileIsTextFile(ByteBuffer fileNameList, ByteBuffer filename);

	/**
	 * pNewItems needs room for one int; the test allocates IntBuffer.allocate(1) and reads the
	 * count of new items at index 0.
	 */
	int s_updateMatrixWithANSIFile_Medium(Pointer matrix, ByteBuffer filename, IntBuffer pNewItems);

	int s_getMatrixType_Medium(Pointer matrix);

	int s_getCoordinateDimension_Medium(Pointer matrix);

	int s_getCurrentMatrixID_Medium(Pointer matrix);

	int s_setCurrentMatrixID_Medium(Pointer matrix, int matrixID);

	int s_getHighestOccupiedMatrixID_Medium(Pointer matrix);

	int s_getMatrixStackPointer_Medium(Pointer matrix);

	int s_getNumberOfMatrixElements_Medium(Pointer matrix);

	int s_getNumberOfWriteCounts_Medium(Pointer matrix);

	int s_getNumberOfWriteElements_Medium(Pointer matrix);

	int s_perform1stMemoryTest_Medium(Pointer matrix, int maxRareCount, IntBuffer pRemainingElements, IntBuffer pRemainingWriteCounts, int verbose);

	int s_removeOverDeterminedElements_Medium(Pointer matrix);

	/**
	 * items holds one int per character, as built by KHMatrixShared.getIntBufferFromString; length
	 * is how many of them to use.
	 */
	int s_setStartSequence_Medium(Pointer matrix, IntBuffer items, int length);

	int s_generateStartSequence_Medium(Pointer matrix, IntBuffer items, int length, int random);

	/**
	 * The input form stops at a negative result and otherwise turns the value into one char of
	 * output text.
	 */
	int s_readNextAnsiObjex_Medium(Pointer matrix);

	int s_readAnsiObjexsAndWriteToAnsiFile_Medium(Pointer matrix, int numberOfSuccessors, ByteBuffer filename);

	/**
	 * The elements window passes a 1 MiB buffer and decodes the returned number of bytes as
	 * ISO-8859-1.
	 */
	int s_getMatrixElementsAsText_Medium(Pointer matrix, ByteBuffer text, int size);

	int s_writeMatrixToFile_Medium(Pointer matrix, ByteBuffer filename);

	int s_readMatrixFromFile_Medium(Pointer matrix, ByteBuffer filename);
}
