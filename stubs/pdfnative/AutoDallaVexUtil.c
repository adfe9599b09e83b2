/*
 * Stand-in for AutoDallaVexUtil, the device's native PDF handwriting library behind
 * dallaVex.DallaVexUtil, which can't be had. The build compiles it with gcc into
 * libAutoDallaVexUtil.so, found through java.library.path, so DallaVexUtil and DJContentView
 * run unchanged. It keeps each opened document's bytes, reads the pages and their sizes from
 * the PDF (objects of /Type /Page and their own or inherited /MediaBox), records pen strokes and
 * undoes them, and saves the strokes as an incremental update after the opened bytes. It draws
 * nothing, and its licence check always refuses.
 * Arguments follow DJContentView's call sites: drawPen(doc, penState 0 point / 1 stroke end /
 * 2 eraser, x, y, pressure), setAndroidPageInfo(doc, scaleX, scaleY, patchX, patchY, patchW,
 * patchH), attachPageBmp/detachPageBmp(bitmap, doc).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_dallaVex_DallaVexUtil_##name
#define MAXDOCS 1024

typedef struct { int page, width, color, n; float *xy; } Stroke;
typedef struct {
	char *data; long len;
	int pages, cur; float *size;	/* width, height of each page */
	int penWidth, penColor, open;	/* open: a stroke is being drawn */
	float scale, patchX, patchY, lastX, lastY;
	Stroke *strokes; int nstrokes;
} Doc;

static Doc *docs[MAXDOCS + 1];	/* a document's handle is its index; 0 is no document */
static int ndocs;

static Doc *get(jint h) { return h > 0 && h <= ndocs ? docs[h] : NULL; }

static char *find(char *from, char *end, const char *s) {
	return from < end ? memmem(from, end - from, s, strlen(s)) : NULL;
}

/* The dictionary part of object num: from after "num 0 obj" to its stream or endobj. */
static char *object(Doc *d, long num, char **bend) {
	char key[32], *end = d->data + d->len, *p = d->data;
	snprintf(key, sizeof key, "%ld 0 obj", num);
	while ((p = find(p, end, key)) && p > d->data && p[-1] >= '0' && p[-1] <= '9') p++;
	if (!p) return NULL;
	p += strlen(key);
	char *e = find(p, end, "endobj"), *s = find(p, e ? e : end, "stream");
	*bend = s ? s : e ? e : end;
	return p;
}

/* A PDF number (without strtof, which would follow the process locale). */
static float number(char **q) {
	char *p = *q + strspn(*q, " \t\r\n");
	float sign = *p == '-' ? (p++, -1) : 1, v = 0, scale = 0;
	for (; (*p >= '0' && *p <= '9') || (*p == '.' && !scale); p++)
		if (*p == '.') scale = 1;
		else { v = v * 10 + *p - '0'; scale *= 10; }
	*q = p;
	return sign * (scale ? v / scale : v);
}

/* The page's /MediaBox, or the nearest one up its /Parent chain. */
static int mediabox(Doc *d, char *p, char *e, float *w, float *h) {
	for (int depth = 0; p && depth < 32; depth++) {
		char *m = find(p, e, "/MediaBox");
		if (m && *(m += 9 + strspn(m + 9, " \t\r\n")) == '[') {
			float v[4];
			char *q = m + 1;
			for (int i = 0; i < 4; i++) v[i] = number(&q);
			*w = v[2] > v[0] ? v[2] - v[0] : v[0] - v[2];
			*h = v[3] > v[1] ? v[3] - v[1] : v[1] - v[3];
			return 1;
		}
		char *par = find(p, e, "/Parent");
		p = par ? object(d, strtol(par + 7, NULL, 10), &e) : NULL;
	}
	return 0;
}

static void readPages(Doc *d) {
	char *end = d->data + d->len, *p = d->data, *o;
	while ((o = find(p, end, "obj"))) {
		p = o + 3;
		if (o - d->data >= 3 && !memcmp(o - 3, "end", 3)) continue;
		char *e = find(p, end, "endobj"), *s;
		if (!e) e = end;
		if ((s = find(p, e, "stream"))) e = s;
		for (char *t = p; (t = find(t, e, "/Type")); ) {
			t += 5;
			t += strspn(t, " \t\r\n");
			if (e - t > 5 && !strncmp(t, "/Page", 5) && !((t[5] | 32) >= 'a' && (t[5] | 32) <= 'z')) {
				float w = 0, h = 0;
				mediabox(d, p, e, &w, &h);
				d->size = realloc(d->size, sizeof(float) * 2 * (d->pages + 1));
				d->size[2 * d->pages] = w;
				d->size[2 * d->pages++ + 1] = h;
				break;
			}
		}
	}
}

static jint newDoc(char *data, long len) {
	if (ndocs == MAXDOCS) { free(data); return 0; }
	Doc *d = calloc(1, sizeof(Doc));
	if (data) data[len] = 0;	/* the parsing stops at the end */
	d->data = data;
	d->len = len;
	d->penWidth = 1;
	d->scale = 1;
	readPages(d);
	docs[++ndocs] = d;
	return ndocs;
}

JNIEXPORT jint JNICALL FN(verifyLic)(JNIEnv *env, jobject o, jstring licFile, jstring licPwd) {
	return 0;	/* no licence is ever accepted */
}

JNIEXPORT jint JNICALL FN(openData)(JNIEnv *env, jobject o, jbyteArray data) {
	long len = (*env)->GetArrayLength(env, data);
	char *buf = malloc(len + 1);
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) buf);
	return newDoc(buf, len);
}

/* An empty path opens a new document without pages; insertPage adds them. */
JNIEXPORT jint JNICALL FN(openObj)(JNIEnv *env, jobject o, jstring path, jint mode) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = *p ? fopen(p, "rb") : NULL;
	int empty = !*p;
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (empty) return newDoc(NULL, 0);
	if (!f) return 0;
	fseek(f, 0, SEEK_END);
	long len = ftell(f);
	char *buf = malloc(len + 1);
	rewind(f);
	len = fread(buf, 1, len, f);
	fclose(f);
	return newDoc(buf, len);
}

/* The recorded strokes, one a line: "page width color: x,y x,y ..." in page units. */
static void nodes(Doc *d, FILE *f) {
	for (int i = 0; d && i < d->nstrokes; i++) {
		Stroke *s = &d->strokes[i];
		fprintf(f, "%d %d %d:", s->page, s->width, s->color);
		for (int j = 0; j < s->n; j++) fprintf(f, " %.0f,%.0f", s->xy[2 * j], s->xy[2 * j + 1]);
		fputc('\n', f);
	}
}

/* The bytes to save: the opened ones and, when there are strokes, an incremental update after
   them: one new object whose stream holds the strokes as nodes() writes them, its xref section,
   and a trailer that keeps the /Root and points back at the previous xref (/Prev). */
static char *saved(Doc *d, size_t *n) {
	char *buf, *text, *end = d->data + d->len, *p, *x = NULL, *s = NULL, *r = NULL;
	size_t tn;
	FILE *f = open_memstream(&buf, n);
	fwrite(d->data, 1, d->len, f);
	if (d->nstrokes) {
		FILE *t = open_memstream(&text, &tn);
		nodes(d, t);
		fclose(t);
		for (p = d->data; (p = find(p, end, "startxref")); p++) x = p;
		for (p = d->data; (p = find(p, end, "/Size")); p++) s = p;
		for (p = d->data; (p = find(p, end, "/Root")); p++) r = p;
		long num = s ? strtol(s + 5, NULL, 10) : 1;
		fputc('\n', f);
		long obj = ftell(f);
		fprintf(f, "%ld 0 obj\n<</Length %zu>>\nstream\n%s\nendstream\nendobj\n", num, tn, text);
		long xref = ftell(f);
		fprintf(f, "xref\n%ld 1\n%010ld 00000 n \ntrailer\n<</Size %ld", num, obj, num + 1);
		if (r) {
			char *q;
			long root = strtol(r + 5, &q, 10);
			fprintf(f, "/Root %ld %ld R", root, strtol(q, NULL, 10));
		}
		if (x) fprintf(f, "/Prev %ld", strtol(x + 9, NULL, 10));
		fprintf(f, ">>\nstartxref\n%ld\n%%%%EOF\n", xref);
		free(text);
	}
	fclose(f);
	return buf;
}

JNIEXPORT jint JNICALL FN(saveFile)(JNIEnv *env, jobject o, jint h, jstring path) {
	Doc *d = get(h);
	if (!d) return 0;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = *p ? fopen(p, "wb") : NULL;
	size_t n;
	char *data = saved(d, &n);
	int ok = !*p || (f && fwrite(data, 1, n, f) == n);
	if (f && fclose(f)) ok = 0;
	free(data);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return ok;
}

JNIEXPORT jbyteArray JNICALL FN(getData)(JNIEnv *env, jobject o, jint h) {
	Doc *d = get(h);
	size_t n = 0;
	char *data = d ? saved(d, &n) : NULL;
	jbyteArray a = (*env)->NewByteArray(env, n);
	if (d) (*env)->SetByteArrayRegion(env, a, 0, n, (jbyte *) data);
	free(data);
	return a;
}

JNIEXPORT jint JNICALL FN(getPageCount)(JNIEnv *env, jobject o, jint h) {
	Doc *d = get(h);
	return d ? d->pages : 0;
}

JNIEXPORT jint JNICALL FN(gotoPage)(JNIEnv *env, jobject o, jint h, jint page) {
	Doc *d = get(h);
	if (!d || page < 0 || page >= d->pages) return 0;
	d->cur = page;
	return 1;
}

JNIEXPORT jfloat JNICALL FN(getPageWidth)(JNIEnv *env, jobject o, jint h) {
	Doc *d = get(h);
	return d && d->pages ? d->size[2 * d->cur] : 0;
}

JNIEXPORT jfloat JNICALL FN(getPageHeight)(JNIEnv *env, jobject o, jint h) {
	Doc *d = get(h);
	return d && d->pages ? d->size[2 * d->cur + 1] : 0;
}

JNIEXPORT jint JNICALL FN(insertPage)(JNIEnv *env, jobject o, jint h, jint w, jint ht, jint index) {
	Doc *d = get(h);
	if (!d) return 0;
	if (index < 0) index = 0;
	if (index > d->pages) index = d->pages;
	d->size = realloc(d->size, sizeof(float) * 2 * (d->pages + 1));
	memmove(d->size + 2 * index + 2, d->size + 2 * index, sizeof(float) * 2 * (d->pages++ - index));
	d->size[2 * index] = w;
	d->size[2 * index + 1] = ht;
	return 1;
}

JNIEXPORT jint JNICALL FN(setPenProp)(JNIEnv *env, jobject o, jint h, jint width, jint color) {
	Doc *d = get(h);
	if (!d) return 0;
	d->penWidth = width;
	d->penColor = color;
	return 1;
}

JNIEXPORT jint JNICALL FN(setAndroidPageInfo)(JNIEnv *env, jobject o, jint h, jfloat scaleX, jfloat scaleY,
		jint patchX, jint patchY, jint patchW, jint patchH) {
	Doc *d = get(h);
	if (!d) return 0;
	d->scale = scaleX;
	d->patchX = patchX;
	d->patchY = patchY;
	return 1;
}

/* Points are kept in page units; the answer is the touched area {left, top, right, bottom} in
   bitmap pixels, from the previous point to this one, widened by the pen. */
JNIEXPORT jintArray JNICALL FN(drawPen)(JNIEnv *env, jobject o, jint h, jint state, jfloat x, jfloat y, jint pressure) {
	Doc *d = get(h);
	if (!d || !d->pages) return NULL;
	if (state == 2 || !d->open) { d->lastX = x; d->lastY = y; }
	if (state == 0 || (state == 1 && d->open)) {	/* the lift point ends the stroke */
		if (!d->open) {
			d->strokes = realloc(d->strokes, sizeof(Stroke) * (d->nstrokes + 1));
			d->strokes[d->nstrokes++] = (Stroke) { d->cur, d->penWidth, d->penColor, 0, NULL };
			d->open = 1;
		}
		Stroke *s = &d->strokes[d->nstrokes - 1];
		s->xy = realloc(s->xy, sizeof(float) * 2 * (s->n + 1));
		s->xy[2 * s->n] = (x + d->patchX) / d->scale;
		s->xy[2 * s->n++ + 1] = (y + d->patchY) / d->scale;
	}
	if (state == 1) d->open = 0;
	int r = d->penWidth + 1;
	jint rect[4] = { (x < d->lastX ? x : d->lastX) - r, (y < d->lastY ? y : d->lastY) - r,
			(x > d->lastX ? x : d->lastX) + r, (y > d->lastY ? y : d->lastY) + r };
	d->lastX = x;
	d->lastY = y;
	jintArray a = (*env)->NewIntArray(env, 4);
	(*env)->SetIntArrayRegion(env, a, 0, 4, rect);
	return a;
}

/* Drops the last stroke (or all of them); 1 when something was undone. */
static jint drop(Doc *d, int all) {
	if (!d || !d->nstrokes) return 0;
	do free(d->strokes[--d->nstrokes].xy); while (all && d->nstrokes);
	d->open = 0;
	return 1;
}

JNIEXPORT jint JNICALL FN(undo)(JNIEnv *env, jobject o, jint h) { return drop(get(h), 0); }

JNIEXPORT jint JNICALL FN(undoAll)(JNIEnv *env, jobject o, jint h) { return drop(get(h), 1); }

/* The recorded strokes, as nodes() writes them. */
JNIEXPORT jstring JNICALL FN(copyNodes)(JNIEnv *env, jobject o, jint h) {
	char *buf;
	size_t n;
	FILE *f = open_memstream(&buf, &n);
	nodes(get(h), f);
	fclose(f);
	jstring str = (*env)->NewStringUTF(env, buf);
	free(buf);
	return str;
}

/* The seal is accepted for a page of the document ("page,x,8,y,sealFile") but not drawn. */
JNIEXPORT jint JNICALL FN(addSeal)(JNIEnv *env, jobject o, jint h, jstring pageInfo, jstring pfxFile, jstring uid) {
	Doc *d = get(h);
	const char *p = (*env)->GetStringUTFChars(env, pageInfo, NULL);
	int page = -1;
	sscanf(p, "%d", &page);
	(*env)->ReleaseStringUTFChars(env, pageInfo, p);
	return d && page >= 0 && page < d->pages;
}

/* The drawing calls: nothing is drawn; they succeed for an open document. */
JNIEXPORT jint JNICALL FN(setSealMode)(JNIEnv *env, jobject o, jint h, jint mode) { return get(h) != NULL; }

JNIEXPORT jint JNICALL FN(attachPageBmp)(JNIEnv *env, jobject o, jobject bmp, jint h) { return get(h) != NULL; }

JNIEXPORT jint JNICALL FN(detachPageBmp)(JNIEnv *env, jobject o, jobject bmp, jint h) { return get(h) != NULL; }

JNIEXPORT jint JNICALL FN(drawDraftPage)(JNIEnv *env, jobject o, jint h) { return get(h) != NULL; }

JNIEXPORT jint JNICALL FN(drawAndroidPage)(JNIEnv *env, jobject o, jint h) { return get(h) != NULL; }
