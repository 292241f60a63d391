// Stand-in for the native KHMatrix library (libKHMatrix), which can't be had: a small working
// replacement of the functions that the Java program calls through khmatrixjava.KHMatrixJavaLibrary.
// Its own code, written from those callers; the build compiles it to target/libKHMatrix.so.
//
// A "medium" matrix is a stack of sub-matrices: sub-matrix k predicts the next item from the k+1
// items before it. An item is a character code of the ANSI text, or the start or end item of a sequence.
#include <algorithm>
#include <cctype>
#include <cstdarg>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <ctime>
#include <fstream>
#include <iterator>
#include <map>
#include <mutex>
#include <string>
#include <vector>

namespace {

const int START_ITEM = 0x100;
const int END_ITEM = 0x101;
const size_t MAX_HISTORY = 0x100;

typedef std::vector<int> Items;
typedef std::map<int, int> Successors; // successor -> write count

struct Properties {
	int preProcessingType, maxPhraseLength, useStartOfSequence, useEndOfSequence, language,
		usePhrases, successorMethod, restartWithTrueStartItem, enableStopItem, skillOutputLevel;
};

struct SubMatrix {
	std::map<Items, Successors> rules; // context -> successors
	int successorMethod, enableStopItem, restartWithTrueStartItem, skillOutputLevel;
};

struct Matrix {
	Properties global;
	std::string description;
	int type, currentID;
	std::vector<SubMatrix> subs;
	Items startSequence, stream;
};

// the stream is read on a thread of its own, while the window sets start sequences or reads a matrix
std::mutex streamLock;

const Properties ANSI_TEXT_DEFAULTS = {1000, 32, 1, 0, 0, 1, 3, 1, 0, 10};

void takeDefaults(SubMatrix& s, const Properties& p) {
	s.successorMethod = p.successorMethod;
	s.enableStopItem = p.enableStopItem;
	s.restartWithTrueStartItem = p.restartWithTrueStartItem;
	s.skillOutputLevel = p.skillOutputLevel;
}

SubMatrix& current(Matrix* m) { return m->subs[m->currentID]; }

int numberOfElements(const SubMatrix& s) {
	int n = 0;
	for (auto& r : s.rules) n += r.second.size();
	return n;
}

int writeCounts(const Successors& successors) {
	int n = 0;
	for (auto& e : successors) n += e.second;
	return n;
}

// the history that reading starts from: the start item, then the start sequence
Items startHistory(const Matrix* m) {
	Items h(1, START_ITEM);
	h.insert(h.end(), m->startSequence.begin(), m->startSequence.end());
	return h;
}

// method 1: highest write count (lowest code on a tie), 2: equal weights, 3: weighted by the write counts
int draw(const Successors& successors, int method, bool noEnd) {
	int total = 0, best = -1, bestCount = 0;
	for (auto& e : successors) {
		if (noEnd && e.first == END_ITEM) continue;
		total += (method == 2) ? 1 : e.second;
		if (e.second > bestCount) { best = e.first; bestCount = e.second; }
	}
	if ((total == 0) || (method == 1)) return best;
	int r = rand() % total;
	for (auto& e : successors) {
		if (noEnd && e.first == END_ITEM) continue;
		r -= (method == 2) ? 1 : e.second;
		if (r < 0) return e.first;
	}
	return -1;
}

// the successor of the history: the last k+1 items in sub-matrix k, backing off to shorter contexts;
// where none is known, the end item, or (noEnd) any successor that sub-matrix 0 knows; -1 for an empty matrix
int nextItem(Matrix* m, const Items& h, int method, bool noEnd) {
	for (int k = std::min<int>(m->currentID, (int) h.size() - 1); k >= 0; k--) {
		auto it = m->subs[k].rules.find(Items(h.end() - k - 1, h.end()));
		if (it == m->subs[k].rules.end()) continue;
		int item = draw(it->second, method, noEnd);
		if (item >= 0) return item;
	}
	if (!noEnd) return END_ITEM;
	Successors all;
	for (auto& r : m->subs[0].rules) for (auto& e : r.second) all[e.first] += e.second;
	return draw(all, method, true);
}

// the next text item read from the current sub-matrix, or -1 at a stop item or for an empty matrix
int generate(Matrix* m, Items& h) {
	SubMatrix& s = current(m);
	bool noEnd = false;
	for (;;) {
		int item = nextItem(m, h, s.successorMethod, noEnd);
		if (item < 0) return -1;
		if (item != END_ITEM) {
			h.push_back(item);
			if (h.size() > MAX_HISTORY) h.erase(h.begin());
			return item;
		}
		if (s.enableStopItem) return -1;
		if (s.restartWithTrueStartItem && (h.back() != START_ITEM)) h.push_back(START_ITEM);
		else noEnd = true;
	}
}

// remaining elements and write counts, where contexts written at most maxRareCount times go (sub-matrices above 0)
void memoryTest(Matrix* m, int maxRareCount, int* remainingElements, int* remainingWriteCounts, bool remove) {
	SubMatrix& s = current(m);
	*remainingElements = *remainingWriteCounts = 0;
	for (auto it = s.rules.begin(); it != s.rules.end();) {
		int n = writeCounts(it->second);
		if ((m->currentID > 0) && (n <= maxRareCount)) {
			if (remove) { it = s.rules.erase(it); continue; }
		} else {
			*remainingElements += it->second.size();
			*remainingWriteCounts += n;
		}
		++it;
	}
}

std::string itemText(int item) {
	if (item == START_ITEM) return "<S>";
	if (item == END_ITEM) return "<E>";
	return std::string(1, (char) item);
}

int copyText(const std::string& text, char* out, int size) {
	if (size <= 0) return 0;
	int n = std::min<int>(text.size(), size - 1);
	memcpy(out, text.data(), n);
	out[n] = 0;
	return n;
}

} // namespace

#define GLOBAL_SETTER(Name, field) int s_setGlobal##Name##_Medium(Matrix* m, int value) { m->global.field = value; return 1; }
#define GLOBAL_GETTER(Name, field) int s_getGlobal##Name##_Medium(Matrix* m) { return m->global.field; }
#define SUB_SETTER(Name, field) int s_set##Name##_Medium(Matrix* m, int value) { current(m).field = value; return 1; }
#define SUB_GETTER(Name, field) int s_get##Name##_Medium(Matrix* m) { return current(m).field; }

extern "C" {

int dbPrintf(int level, const char* format, ...) {
	va_list args;
	va_start(args, format);
	int n = vprintf(format, args);
	va_end(args);
	return n;
}

void s_flushStdOut() { fflush(stdout); }

// the stack of sub-matrices changes size only while nothing has been fed
int s_setMaxNumberOfMatrices_Medium(Matrix* m, int maxNumberOfMatrices) {
	if ((m->type != 0) || (maxNumberOfMatrices < 1)) return -1;
	m->subs.resize(maxNumberOfMatrices);
	for (auto& s : m->subs) takeDefaults(s, m->global);
	m->currentID = std::min(m->currentID, maxNumberOfMatrices - 1);
	return 1;
}

Matrix* s_createNewMatrix_Medium(int maxNumberOfMatrices) {
	srand((unsigned) time(NULL));
	Matrix* m = new Matrix();
	m->global = ANSI_TEXT_DEFAULTS;
	m->type = m->currentID = 0;
	s_setMaxNumberOfMatrices_Medium(m, std::max(1, maxNumberOfMatrices));
	m->stream = startHistory(m);
	return m;
}

int s_getMaxNumberOfMatrices_Medium(Matrix* m) { return m->subs.size(); }

int s_setGlobalDefaultMatrixPropertiesForANSIText_Medium(Matrix* m) {
	m->global = ANSI_TEXT_DEFAULTS;
	return 1;
}

int s_checkGlobalMatrixPropertiesForANSIText_Medium(Matrix* m) {
	const Properties& p = m->global;
	return ((p.preProcessingType == 1000) && (p.maxPhraseLength >= 20) && (p.maxPhraseLength <= 128)
		&& (p.skillOutputLevel >= 1) && (p.skillOutputLevel <= 100) && (p.successorMethod >= 1)
		&& (p.successorMethod <= 3) && (p.language >= 0) && (p.language <= 4)) ? 1 : 0;
}

GLOBAL_SETTER(PreProcessingType, preProcessingType)
GLOBAL_GETTER(PreProcessingType, preProcessingType)
GLOBAL_SETTER(MaxPhraseLengthForUpdateWithSequence, maxPhraseLength)
GLOBAL_GETTER(MaxPhraseLengthForUpdateWithSequence, maxPhraseLength)
GLOBAL_SETTER(UseStartOfSequence, useStartOfSequence)
GLOBAL_GETTER(UseStartOfSequence, useStartOfSequence)
GLOBAL_SETTER(UseEndOfSequence, useEndOfSequence)
GLOBAL_GETTER(UseEndOfSequence, useEndOfSequence)
GLOBAL_SETTER(Language, language)
GLOBAL_GETTER(Language, language)
GLOBAL_SETTER(UsePhrasesForUpdateMatrixWithLongANSIText, usePhrases)
GLOBAL_GETTER(UsePhrasesForUpdateMatrixWithLongANSIText, usePhrases)
GLOBAL_SETTER(SuccessorMethod, successorMethod)
GLOBAL_SETTER(EnableStopItem, enableStopItem)
GLOBAL_SETTER(RestartWithTrueStartItem, restartWithTrueStartItem)
GLOBAL_SETTER(SkillOutputLevel, skillOutputLevel)
SUB_SETTER(SucessorMethod, successorMethod)
SUB_GETTER(SuccessorMethod, successorMethod)
SUB_SETTER(EnableStopItem, enableStopItem)
SUB_GETTER(EnableStopItem, enableStopItem)
SUB_SETTER(RestartWithTrueStartItem, restartWithTrueStartItem)
SUB_GETTER(RestartWithTrueStartItem, restartWithTrueStartItem)
SUB_SETTER(SkillOutputLevel, skillOutputLevel)
SUB_GETTER(SkillOutputLevel, skillOutputLevel)

int s_setMatrixDescription_Medium(Matrix* m, const char* description) {
	m->description = description;
	return 1;
}

int s_getMatrixDescription_Medium(Matrix* m, char* out, int size) { return copyText(m->description, out, size); }

int s_fileIsTextFile(const char* list, const char* filename) {
	std::string name(filename), endings(list);
	std::transform(name.begin(), name.end(), name.begin(), ::tolower);
	std::transform(endings.begin(), endings.end(), endings.begin(), ::tolower);
	bool known = false;
	for (size_t from = 0; from <= endings.size();) {
		size_t to = std::min(endings.find(';', from), endings.size());
		std::string ending = "." + endings.substr(from, to - from);
		known = known || ((name.size() > ending.size()) && (name.compare(name.size() - ending.size(), ending.size(), ending) == 0));
		from = to + 1;
	}
	std::ifstream in(filename, std::ios::binary);
	if (!known || !in) return 0;
	char block[0x1000];
	in.read(block, sizeof(block));
	return (memchr(block, 0, in.gcount()) == NULL) ? 1 : 0;
}

int s_updateMatrixWithANSIFile_Medium(Matrix* m, const char* filename, int* pNewItems) {
	std::ifstream in(filename, std::ios::binary);
	if (!in) return -1;
	const Properties& p = m->global;
	std::string text;
	for (std::istreambuf_iterator<char> it(in), end; it != end; ++it) {
		unsigned char c = *it;
		if (p.preProcessingType == 1000) {
			if (isspace(c)) c = ' ';
			else if ((c < 0x20) || (c == 0x7f)) continue;
			if ((c == ' ') && !text.empty() && (text.back() == ' ')) continue;
		}
		text += (char) c;
	}
	std::vector<std::string> pieces(1);
	for (char c : text) {
		pieces.back() += c;
		if (((int) pieces.back().size() == p.maxPhraseLength) || (p.usePhrases && ((c == '.') || (c == '!') || (c == '?')))) pieces.push_back("");
	}
	pieces.erase(std::remove_if(pieces.begin(), pieces.end(), [](const std::string& piece) { return piece.find_first_not_of(' ') == std::string::npos; }), pieces.end());
	int newElements = 0;
	for (auto& piece : pieces) {
		Items seq;
		if (p.useStartOfSequence) seq.push_back(START_ITEM);
		for (unsigned char c : piece) seq.push_back(c);
		if (p.useEndOfSequence) seq.push_back(END_ITEM);
		for (size_t k = 0; k < m->subs.size(); k++) {
			SubMatrix& s = m->subs[k];
			for (size_t i = k + 1; i < seq.size(); i++) {
				if (s.rules.empty()) takeDefaults(s, p);
				if (s.rules[Items(seq.begin() + i - k - 1, seq.begin() + i)][seq[i]]++ == 0) newElements++;
			}
		}
	}
	if (!pieces.empty()) m->type = 3;
	*pNewItems = newElements;
	return pieces.size();
}

int s_getMatrixType_Medium(Matrix* m) { return m->type; }

int s_getCoordinateDimension_Medium(Matrix* m) { return 1; }

int s_getCurrentMatrixID_Medium(Matrix* m) { return m->currentID; }

int s_setCurrentMatrixID_Medium(Matrix* m, int id) {
	if ((id < 0) || (id >= (int) m->subs.size())) return -1;
	m->currentID = id;
	return 1;
}

int s_getHighestOccupiedMatrixID_Medium(Matrix* m) {
	for (int k = m->subs.size() - 1; k >= 0; k--) if (!m->subs[k].rules.empty()) return k;
	return -1;
}

int s_getMatrixStackPointer_Medium(Matrix* m) { return s_getHighestOccupiedMatrixID_Medium(m) + 1; }

int s_getNumberOfMatrixElements_Medium(Matrix* m) { return numberOfElements(current(m)); }

int s_getNumberOfWriteCounts_Medium(Matrix* m) {
	int n = 0;
	for (auto& r : current(m).rules) n += writeCounts(r.second);
	return n;
}

int s_getNumberOfWriteElements_Medium(Matrix* m) { return current(m).rules.size(); }

int s_perform1stMemoryTest_Medium(Matrix* m, int maxRareCount, int* pRemainingElements, int* pRemainingWriteCounts, int verbose) {
	memoryTest(m, maxRareCount, pRemainingElements, pRemainingWriteCounts, false);
	if (verbose == 1) printf("memory test for matrix ID %d: %d elements and %d write counts would remain\n", m->currentID, *pRemainingElements, *pRemainingWriteCounts);
	return 1;
}

// over-determined rules: contexts seen only once in all, which would only copy the input
int s_removeOverDeterminedElements_Medium(Matrix* m) {
	int before = numberOfElements(current(m)), remainingElements, remainingWriteCounts;
	memoryTest(m, 1, &remainingElements, &remainingWriteCounts, true);
	return before - remainingElements;
}

int s_setStartSequence_Medium(Matrix* m, const int* items, int length) {
	std::lock_guard<std::mutex> lock(streamLock);
	m->startSequence.assign(items, items + std::max(0, length));
	m->stream = startHistory(m);
	return 1;
}

int s_generateStartSequence_Medium(Matrix* m, int* out, int length, int random) {
	Items h(1, START_ITEM);
	for (int i = 0; i < length; i++) {
		int item = nextItem(m, h, (random == 1) ? 3 : 1, false);
		if ((item < 0) || (item == END_ITEM)) break;
		h.push_back(item);
	}
	s_setStartSequence_Medium(m, h.data() + 1, h.size() - 1);
	std::copy(m->startSequence.begin(), m->startSequence.end(), out);
	return m->startSequence.size();
}

int s_readNextAnsiObjex_Medium(Matrix* m) {
	std::lock_guard<std::mutex> lock(streamLock);
	return generate(m, m->stream);
}

int s_readAnsiObjexsAndWriteToAnsiFile_Medium(Matrix* m, int n, const char* filename) {
	if (m->subs[0].rules.empty()) return 0;
	FILE* f = fopen(filename, "wb");
	if (f == NULL) return -1;
	Items h = startHistory(m);
	int written = 0;
	for (int item; (written < n) && ((item = generate(m, h)) >= 0); written++) fputc(item, f);
	return (fclose(f) == 0) ? written : -1;
}

int s_getMatrixElementsAsText_Medium(Matrix* m, char* out, int size) {
	std::string text;
	for (auto& r : current(m).rules) {
		std::string context;
		for (int item : r.first) context += itemText(item);
		for (auto& e : r.second) text += "\"" + context + "\" -> \"" + itemText(e.first) + "\" : " + std::to_string(e.second) + "\n";
		if ((int) text.size() >= size) break;
	}
	return copyText(text, out, size);
}

// the stand-in's own plain text format: header, properties, start sequence, then each sub-matrix's elements
int s_writeMatrixToFile_Medium(Matrix* m, const char* filename) {
	std::ofstream out(filename);
	const Properties& p = m->global;
	out << "KHMatrixMedium\n" << m->description << "\n" << m->type << ' ' << m->currentID << ' ' << m->subs.size()
		<< ' ' << p.preProcessingType << ' ' << p.maxPhraseLength << ' ' << p.useStartOfSequence << ' ' << p.useEndOfSequence
		<< ' ' << p.language << ' ' << p.usePhrases << ' ' << p.successorMethod << ' ' << p.restartWithTrueStartItem
		<< ' ' << p.enableStopItem << ' ' << p.skillOutputLevel << "\n" << m->startSequence.size();
	for (int item : m->startSequence) out << ' ' << item;
	for (auto& s : m->subs) {
		out << "\n" << s.successorMethod << ' ' << s.enableStopItem << ' ' << s.restartWithTrueStartItem << ' ' << s.skillOutputLevel << ' ' << numberOfElements(s);
		for (auto& r : s.rules) for (auto& e : r.second) {
			out << "\n";
			for (int item : r.first) out << item << ' ';
			out << e.first << ' ' << e.second;
		}
	}
	out << "\n";
	out.close();
	return out.good() ? 1 : -1;
}

int s_readMatrixFromFile_Medium(Matrix* m, const char* filename) {
	std::ifstream in(filename);
	std::string magic;
	Matrix r;
	Properties& p = r.global;
	size_t numberOfMatrices = 0, length = 0;
	if (!std::getline(in, magic) || (magic != "KHMatrixMedium") || !std::getline(in, r.description)) return -1;
	in >> r.type >> r.currentID >> numberOfMatrices >> p.preProcessingType >> p.maxPhraseLength >> p.useStartOfSequence
		>> p.useEndOfSequence >> p.language >> p.usePhrases >> p.successorMethod >> p.restartWithTrueStartItem
		>> p.enableStopItem >> p.skillOutputLevel >> length;
	if (!in || (numberOfMatrices < 1) || (r.currentID < 0) || (r.currentID >= (int) numberOfMatrices)) return -1;
	r.startSequence.resize(length);
	for (int& item : r.startSequence) in >> item;
	r.subs.resize(numberOfMatrices);
	for (size_t k = 0; k < numberOfMatrices; k++) {
		SubMatrix& s = r.subs[k];
		int elements = 0;
		in >> s.successorMethod >> s.enableStopItem >> s.restartWithTrueStartItem >> s.skillOutputLevel >> elements;
		for (int i = 0; in && (i < elements); i++) {
			Items context(k + 1);
			int successor = 0;
			for (int& item : context) in >> item;
			in >> successor;
			in >> s.rules[context][successor];
		}
	}
	if (!in) return -1;
	r.stream = startHistory(&r);
	std::lock_guard<std::mutex> lock(streamLock);
	*m = r;
	return 1;
}

} // extern "C"
