/*
 * Stand-in for ia_face_jni, the native face library that the classes of com.intel.engine.cv load.
 * The real engine can't be had here, so this file computes plain rules from the pixels in its
 * place (README.md tells them): a face is a region of skin-coloured pixels, its eyes and mouth are
 * the dark pixels inside it, and a face's feature is a grid of those dark pixels. Persons and
 * stored faces are kept in the text file ia_face.db in the working directory.
 */
#define _DEFAULT_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(type, cls, name) JNIEXPORT type JNICALL Java_com_intel_engine_cv_##cls##_JNI_1##name
#define CELLS 256
#define DBFILE "ia_face.db"

typedef struct { int w, h; jint *px; } Img;
typedef struct { int n, x0, y0, x1, y1; long sx, sy; } Part;
typedef struct { int fid, pid; unsigned char f[CELLS]; } Mem;
typedef struct { int id; char *name, *key; } Person;
typedef struct { int id, pid, v[11], hasf; unsigned char f[CELLS]; char *photo; } Rec; /* v: area, confidence, eyes, mouth */

static Img *imgs;
static int nimgs, maxFaces;
static Mem *mem;
static int nmem;
static Person *persons;
static Rec *recs;
static int npersons, nrecs, loaded;

/* ---- fields ---- */

static int geti(JNIEnv *e, jobject o, const char *f)
{
	return (*e)->GetIntField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), f, "I"));
}

static void seti(JNIEnv *e, jobject o, const char *f, int v)
{
	(*e)->SetIntField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), f, "I"), v);
}

static jobject geto(JNIEnv *e, jobject o, const char *f, const char *sig)
{
	return (*e)->GetObjectField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), f, sig));
}

static void seto(JNIEnv *e, jobject o, const char *f, const char *sig, jobject v)
{
	(*e)->SetObjectField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), f, sig), v);
}

static const char *RECT = "Landroid/graphics/Rect;", *POINT = "Landroid/graphics/Point;",
	*EYE = "Lcom/intel/engine/cv/Face$Eye;";
static const char *SIDES[] = { "left", "top", "right", "bottom" };

static void getrect(JNIEnv *e, jobject face, int *a)
{
	jobject r = geto(e, face, "faceArea", RECT);
	for (int i = 0; i < 4; i++) a[i] = r ? geti(e, r, SIDES[i]) : 0;
}

static void setrect(JNIEnv *e, jobject face, const int *a)
{
	jobject r = geto(e, face, "faceArea", RECT);
	for (int i = 0; r && i < 4; i++) seti(e, r, SIDES[i], a[i]);
}

/* The Point of field f of o (the face's mouth, or an eye's position), made when it is null. */
static jobject point(JNIEnv *e, jobject o, const char *f, int make)
{
	jobject p = o ? geto(e, o, f, POINT) : NULL;
	if (!p && o && make) {
		jclass c = (*e)->FindClass(e, "android/graphics/Point");
		p = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
		seto(e, o, f, POINT, p);
	}
	return p;
}

/* The eyes' and mouth's positions as x, y pairs: left eye, right eye, mouth. */
static void points(JNIEnv *e, jobject face, int *xy, int write)
{
	for (int i = 0; i < 3; i++) {
		jobject o = i < 2 ? geto(e, face, i ? "rightEye" : "leftEye", EYE) : face;
		jobject p = point(e, o, i < 2 ? "position" : "mouth", write);
		if (!p) { if (!write) xy[2 * i] = xy[2 * i + 1] = 0; continue; }
		if (write) { seti(e, p, "x", xy[2 * i]); seti(e, p, "y", xy[2 * i + 1]); }
		else { xy[2 * i] = geti(e, p, "x"); xy[2 * i + 1] = geti(e, p, "y"); }
	}
}

/* Copies the face's feature into f; 0 when it has none. */
static int getfeat(JNIEnv *e, jobject face, unsigned char *f)
{
	jbyteArray b = face ? geto(e, face, "feature", "[B") : NULL;
	if (!b || geti(e, face, "featureSize") <= 0) return 0;
	int n = (*e)->GetArrayLength(e, b);
	memset(f, 0, CELLS);
	(*e)->GetByteArrayRegion(e, b, 0, n < CELLS ? n : CELLS, (jbyte *)f);
	return 1;
}

static void setfeat(JNIEnv *e, jobject face, const unsigned char *f)
{
	jbyteArray b = (*e)->NewByteArray(e, CELLS);
	(*e)->SetByteArrayRegion(e, b, 0, CELLS, (const jbyte *)f);
	seto(e, face, "feature", "[B", b);
	seti(e, face, "featureSize", CELLS);
}

static jobject newface(JNIEnv *e)
{
	jclass c = (*e)->FindClass(e, "com/intel/engine/cv/Face");
	return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
}

static jobjectArray facearray(JNIEnv *e, int n)
{
	return (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "com/intel/engine/cv/Face"), NULL);
}

/* ---- Image ---- */

FN(void, Image, setBitmap)(JNIEnv *e, jobject self, jobject bmp)
{
	jclass c = (*e)->GetObjectClass(e, bmp);
	int w = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, c, "getWidth", "()I"));
	int h = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, c, "getHeight", "()I"));
	jintArray a = (*e)->NewIntArray(e, w * h);
	(*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, c, "getPixels", "([IIIIIII)V"), a, 0, w, 0, 0, w, h);
	if ((*e)->ExceptionCheck(e)) return;
	int s = 0;
	while (s < nimgs && imgs[s].px) s++;
	if (s == nimgs) imgs = realloc(imgs, ++nimgs * sizeof(Img));
	imgs[s] = (Img){ w, h, malloc((w * h + 1) * sizeof(jint)) };
	(*e)->GetIntArrayRegion(e, a, 0, w * h, imgs[s].px);
	seti(e, self, "address", s + 1);
	seti(e, self, "width", w);
	seti(e, self, "height", h);
	seti(e, self, "stride", w * 4);
}

FN(void, Image, destroyBitmap)(JNIEnv *e, jobject self, jint address)
{
	if (address < 1 || address > nimgs) return;
	free(imgs[address - 1].px);
	imgs[address - 1].px = NULL;
}

/* The pixels that JNI_setBitmap kept for this Image; NULL when it has none. */
static Img *pixels(JNIEnv *e, jobject image)
{
	int a = image ? geti(e, image, "address") : 0;
	return a >= 1 && a <= nimgs && imgs[a - 1].px ? &imgs[a - 1] : NULL;
}

static int chan(jint p, int shift) { return (p >> shift) & 255; }

static int skin(jint p)
{
	int r = chan(p, 16), g = chan(p, 8), b = chan(p, 0), m = g < b ? g : b;
	return r > 95 && g > 40 && b > 20 && r > g && r > b && r - m > 15;
}

static int dark(jint p)
{
	return (299 * chan(p, 16) + 587 * chan(p, 8) + 114 * chan(p, 0)) / 1000 < 100;
}

/* ---- FaceDetector ---- */

FN(jint, FaceDetector, setMaxFacesNumber)(JNIEnv *e, jclass c, jint n)
{
	maxFaces = n;
	return 0;
}

typedef struct { int n, a[4]; } Region;

static int bigger(const void *a, const void *b) { return ((const Region *)b)->n - ((const Region *)a)->n; }

FN(jobjectArray, FaceDetector, findFaces)(JNIEnv *e, jclass c, jobject image)
{
	Img *im = pixels(e, image);
	if (!im) return NULL;
	int w = im->w, size = w * im->h, nreg = 0;
	char *seen = calloc(size, 1);
	int *stack = malloc(size * sizeof(int));
	Region *reg = NULL;
	for (int i = 0; i < size; i++) {
		if (seen[i] || !skin(im->px[i])) continue;
		Region r = { 0, { w, im->h, 0, 0 } };
		int top = 0;
		stack[top++] = i;
		seen[i] = 1;
		while (top) {
			int p = stack[--top], x = p % w, y = p / w;
			r.n++;
			if (x < r.a[0]) r.a[0] = x;
			if (y < r.a[1]) r.a[1] = y;
			if (x + 1 > r.a[2]) r.a[2] = x + 1;
			if (y + 1 > r.a[3]) r.a[3] = y + 1;
			int next[4] = { x > 0 ? p - 1 : -1, x + 1 < w ? p + 1 : -1, p - w, p + w };
			for (int k = 0; k < 4; k++)
				if (next[k] >= 0 && next[k] < size && !seen[next[k]] && skin(im->px[next[k]])) {
					seen[next[k]] = 1;
					stack[top++] = next[k];
				}
		}
		if (r.a[2] - r.a[0] >= 16 && r.a[3] - r.a[1] >= 16) {
			reg = realloc(reg, (nreg + 1) * sizeof(Region));
			reg[nreg++] = r;
		}
	}
	free(seen);
	free(stack);
	qsort(reg, nreg, sizeof(Region), bigger);
	if (maxFaces > 0 && nreg > maxFaces) nreg = maxFaces;
	jobjectArray out = nreg ? facearray(e, nreg) : NULL;
	for (int i = 0; i < nreg; i++) {
		jobject f = newface(e);
		setrect(e, f, reg[i].a);
		seti(e, f, "confidence", reg[i].n * 100 / ((reg[i].a[2] - reg[i].a[0]) * (reg[i].a[3] - reg[i].a[1])));
		seti(e, f, "id", i + 1);
		(*e)->SetObjectArrayElement(e, out, i, f);
	}
	free(reg);
	return out;
}

/* ---- eyes and mouth ---- */

/*
 * Finds the dark pixels of the face's box, a (clipped to the image): those of the upper half left
 * of the centre column are the left eye, right of it the right eye, those of the lower half the
 * mouth. Writes each part's centroid, or the centre of its part of the box, into the face.
 */
static void locate(JNIEnv *e, Img *im, jobject face, int *a, Part *p)
{
	getrect(e, face, a);
	int lim[4] = { 0, 0, im->w, im->h };
	for (int i = 0; i < 4; i++) a[i] = i < 2 ? (a[i] > lim[i] ? a[i] : 0) : (a[i] < lim[i] ? a[i] : lim[i]);
	int cx = (a[0] + a[2]) / 2, cy = (a[1] + a[3]) / 2, xy[6];
	for (int k = 0; k < 3; k++) p[k] = (Part){ 0, im->w, im->h, -1, -1, 0, 0 };
	for (int y = a[1]; y < a[3]; y++)
		for (int x = a[0]; x < a[2]; x++) {
			if (!dark(im->px[y * im->w + x])) continue;
			Part *q = &p[y >= cy ? 2 : x < cx ? 0 : 1];
			q->n++; q->sx += x; q->sy += y;
			if (x < q->x0) q->x0 = x;
			if (y < q->y0) q->y0 = y;
			if (x > q->x1) q->x1 = x;
			if (y > q->y1) q->y1 = y;
		}
	int centre[6] = { (a[0] + cx) / 2, (a[1] + cy) / 2, (cx + a[2]) / 2, (a[1] + cy) / 2, cx, (cy + a[3]) / 2 };
	for (int k = 0; k < 3; k++) {
		xy[2 * k] = p[k].n ? p[k].sx / p[k].n : centre[2 * k];
		xy[2 * k + 1] = p[k].n ? p[k].sy / p[k].n : centre[2 * k + 1];
	}
	points(e, face, xy, 1);
}

typedef void (*FaceJob)(JNIEnv *e, Img *im, jobject face, const int *a, const Part *p);

/* Locates the eyes and mouth of each non-null face, then runs job on it with its box and parts. */
static void eachface(JNIEnv *e, Img *im, jobjectArray faces, FaceJob job)
{
	int n = im && faces ? (*e)->GetArrayLength(e, faces) : 0;
	for (int i = 0; i < n; i++) {
		jobject f = (*e)->GetObjectArrayElement(e, faces, i);
		int a[4];
		Part p[3];
		if (!f) continue;
		locate(e, im, f, a, p);
		job(e, im, f, a, p);
	}
}

/* The mouth's bend: mean y of its middle half less that of its outer quarters, per its width. */
static void smile(JNIEnv *e, Img *im, jobject f, const int *a, const Part *p)
{
	int score = 0, cy = (a[1] + a[3]) / 2, w = p[2].x1 - p[2].x0 + 1, cnt[2] = { 0, 0 };
	double sum[2] = { 0, 0 };
	for (int y = cy; p[2].n && y < a[3]; y++)
		for (int x = a[0]; x < a[2]; x++)
			if (dark(im->px[y * im->w + x])) {
				int d = 4 * (x - p[2].x0), mid = d >= w && d < 3 * w;
				cnt[mid]++;
				sum[mid] += y;
			}
	if (cnt[0] && cnt[1]) score = (int)((sum[1] / cnt[1] - sum[0] / cnt[0]) * 800 / w);
	score = score < 0 ? 0 : score > 100 ? 100 : score;
	seti(e, f, "smileScore", score);
	seti(e, f, "smileState", score >= 50);
}

FN(void, SmileDetector, smileDetect)(JNIEnv *e, jclass c, jobject image, jobjectArray faces)
{
	eachface(e, pixels(e, image), faces, smile);
}

/* Each eye's flatness: 100 less 100 × the height of its dark pixels per their width. */
static void blink(JNIEnv *e, Img *im, jobject f, const int *a, const Part *p)
{
	for (int k = 0; k < 2; k++) {
		int v = p[k].n ? 100 - 100 * (p[k].y1 - p[k].y0 + 1) / (p[k].x1 - p[k].x0 + 1) : 100;
		jobject eye = geto(e, f, k ? "rightEye" : "leftEye", EYE);
		if (eye) seti(e, eye, "blinkConfidence", v < 0 ? 0 : v);
	}
}

FN(void, BlinkDetector, blinkDetect)(JNIEnv *e, jclass c, jobject image, jobjectArray faces)
{
	eachface(e, pixels(e, image), faces, blink);
}

/* ---- features and memory ---- */

/* A 16 × 16 grid over the face's box, each cell 1 when at least a quarter of its pixels are dark. */
static void feature(JNIEnv *e, Img *im, jobject f, const int *a, const Part *p)
{
	int W = a[2] - a[0], H = a[3] - a[1];
	unsigned char feat[CELLS];
	for (int cell = 0; cell < CELLS; cell++) {
		int gx = cell % 16, gy = cell / 16, all = 0, d = 0;
		for (int y = a[1] + gy * H / 16; y < a[1] + (gy + 1) * H / 16; y++)
			for (int x = a[0] + gx * W / 16; x < a[0] + (gx + 1) * W / 16; x++, all++)
				d += dark(im->px[y * im->w + x]);
		feat[cell] = all && 4 * d >= all;
	}
	setfeat(e, f, feat);
}

FN(jint, FaceRecognizer, prepareMatching)(JNIEnv *e, jclass c, jobject image, jobjectArray faces)
{
	Img *im = pixels(e, image);
	if (!im) return -1;
	eachface(e, im, faces, feature);
	return 0;
}

static int similarity(const unsigned char *a, const unsigned char *b)
{
	int both = 0, either = 0;
	for (int i = 0; i < CELLS; i++) {
		both += a[i] && b[i];
		either += a[i] || b[i];
	}
	return either ? 100 * both / either : 100;
}

static void addmem(int fid, int pid, const unsigned char *f)
{
	mem = realloc(mem, (nmem + 1) * sizeof(Mem));
	mem[nmem] = (Mem){ fid, pid, { 0 } };
	memcpy(mem[nmem++].f, f, CELLS);
}

FN(jint, FaceRecognizer, registerFace)(JNIEnv *e, jclass c, jobject face, jint pid)
{
	unsigned char f[CELLS];
	if (!getfeat(e, face, f)) return -1;
	int fid = 1;
	for (int i = 0; i < nmem; i++) if (mem[i].fid >= fid) fid = mem[i].fid + 1;
	addmem(fid, pid, f);
	seti(e, face, "featureId", fid);
	seti(e, face, "personId", pid);
	return 0;
}

FN(jint, FaceRecognizer, unregisterFace)(JNIEnv *e, jclass c, jint fid)
{
	for (int i = 0; i < nmem; i++)
		if (mem[i].fid == fid) {
			mem[i] = mem[--nmem];
			return 0;
		}
	return -1;
}

FN(jint, FaceRecognizer, unregisterAllFaces)(JNIEnv *e, jclass c, jint pid)
{
	for (int i = nmem - 1; i >= 0; i--) if (mem[i].pid == pid) mem[i] = mem[--nmem];
	return 0;
}

FN(jint, FaceRecognizer, matchSingle)(JNIEnv *e, jclass c, jobject face)
{
	unsigned char f[CELLS];
	if (!nmem || !getfeat(e, face, f)) return -1;
	int best = 0, sim = -1;
	for (int i = 0; i < nmem; i++) {
		int s = similarity(f, mem[i].f);
		if (s > sim) { sim = s; best = i; }
	}
	seti(e, face, "featureId", mem[best].fid);
	seti(e, face, "personId", mem[best].pid);
	seti(e, face, "similarity", sim);
	return 0;
}

FN(jint, FaceRecognizer, matchMultiple)(JNIEnv *e, jclass c, jobjectArray faces)
{
	if (!faces) return -1;
	int n = (*e)->GetArrayLength(e, faces), res = 0;
	for (int i = 0; i < n; i++) {
		jobject f = (*e)->GetObjectArrayElement(e, faces, i);
		if (f && Java_com_intel_engine_cv_FaceRecognizer_JNI_1matchSingle(e, c, f)) res = -1;
	}
	return res;
}

/* ---- the database file ---- */

static void save(void)
{
	FILE *f = fopen(DBFILE, "w");
	if (!f) return;
	for (int i = 0; i < npersons; i++) fprintf(f, "P\t%d\t%s\t%s\n", persons[i].id, persons[i].name, persons[i].key);
	for (int i = 0; i < nrecs; i++) {
		Rec *r = &recs[i];
		fprintf(f, "F\t%d\t%d\t", r->id, r->pid);
		for (int k = 0; k < 11; k++) fprintf(f, "%d%c", r->v[k], k < 10 ? ' ' : '\t');
		for (int k = 0; k < CELLS && r->hasf; k++) fputc('0' + r->f[k], f);
		if (!r->hasf) fputc('-', f);
		fprintf(f, "\t%s\n", r->photo);
	}
	fclose(f);
}

/* Keeps name and key, which the caller allocated. */
static void addperson(int id, char *name, char *key)
{
	persons = realloc(persons, (npersons + 1) * sizeof(Person));
	persons[npersons++] = (Person){ id, name, key };
}

static void dropperson(Person *p)
{
	free(p->name);
	free(p->key);
	*p = persons[--npersons];
}

static Rec *addrec(void)
{
	recs = realloc(recs, (nrecs + 1) * sizeof(Rec));
	memset(&recs[nrecs], 0, sizeof(Rec));
	return &recs[nrecs++];
}

static void db(void)
{
	static char line[1 << 16];
	FILE *f = loaded ? NULL : fopen(DBFILE, "r");
	loaded = 1;
	while (f && fgets(line, sizeof line, f)) {
		line[strcspn(line, "\n")] = 0;
		char *p = line, *kind = strsep(&p, "\t");
		int id = atoi(strsep(&p, "\t"));
		if (*kind == 'P') {
			char *name = strsep(&p, "\t");
			addperson(id, strdup(name), strdup(p));
			continue;
		}
		Rec *r = addrec();
		r->id = id;
		r->pid = atoi(strsep(&p, "\t"));
		char *v = strsep(&p, "\t"), *feat = strsep(&p, "\t");
		for (int k = 0; k < 11; k++) r->v[k] = strtol(v, &v, 10);
		r->hasf = *feat != '-';
		for (int k = 0; r->hasf && k < CELLS; k++) r->f[k] = feat[k] == '1';
		r->photo = strdup(p);
	}
	if (f) fclose(f);
}

static Person *person(int pid)
{
	db();
	for (int i = 0; i < npersons; i++) if (persons[i].id == pid) return &persons[i];
	return NULL;
}

static char *utf(JNIEnv *e, jstring s)
{
	const char *c = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
	char *out = strdup(c ? c : "");
	if (c) (*e)->ReleaseStringUTFChars(e, s, c);
	return out;
}

FN(jint, FaceRecognizer, addPerson)(JNIEnv *e, jclass c, jstring name, jstring key)
{
	int id = 1;
	db();
	for (int i = 0; i < npersons; i++) if (persons[i].id >= id) id = persons[i].id + 1;
	addperson(id, utf(e, name), utf(e, key));
	save();
	return id;
}

FN(jstring, FaceRecognizer, getPersonName)(JNIEnv *e, jclass c, jint pid)
{
	Person *p = person(pid);
	return p ? (*e)->NewStringUTF(e, p->name) : NULL;
}

FN(jstring, FaceRecognizer, getPersonLookupKey)(JNIEnv *e, jclass c, jint pid)
{
	Person *p = person(pid);
	return p ? (*e)->NewStringUTF(e, p->key) : NULL;
}

FN(jint, FaceRecognizer, updatePersonData)(JNIEnv *e, jclass c, jint pid, jstring name, jstring key)
{
	Person *p = person(pid);
	if (!p) return -1;
	free(p->name);
	free(p->key);
	p->name = utf(e, name);
	p->key = utf(e, key);
	save();
	return 0;
}

FN(jint, FaceRecognizer, deletePerson)(JNIEnv *e, jclass c, jint pid)
{
	Person *p = person(pid);
	if (!p) return -1;
	dropperson(p);
	save();
	return 0;
}

FN(jint, FaceRecognizer, loadFaceFeatureDatabase)(JNIEnv *e, jclass c)
{
	db();
	nmem = 0;
	for (int i = 0; i < nrecs; i++) if (recs[i].hasf) addmem(recs[i].id, recs[i].pid, recs[i].f);
	return nmem;
}

/* A new Face holding all that the stored face r keeps. */
static jobject loadrec(JNIEnv *e, Rec *r)
{
	jobject f = newface(e);
	seti(e, f, "id", r->id);
	seti(e, f, "personId", r->pid);
	seto(e, f, "photoId", "Ljava/lang/String;", *r->photo ? (*e)->NewStringUTF(e, r->photo) : NULL);
	setrect(e, f, r->v);
	seti(e, f, "confidence", r->v[4]);
	points(e, f, r->v + 5, 1);
	if (r->hasf) setfeat(e, f, r->f);
	return f;
}

FN(jint, FaceDatabase, storeFace)(JNIEnv *e, jclass c, jobject face, jstring photo)
{
	int id = 1;
	db();
	for (int i = 0; i < nrecs; i++) if (recs[i].id >= id) id = recs[i].id + 1;
	Rec *r = addrec();
	r->id = id;
	r->pid = geti(e, face, "personId");
	getrect(e, face, r->v);
	r->v[4] = geti(e, face, "confidence");
	points(e, face, r->v + 5, 0);
	r->hasf = getfeat(e, face, r->f);
	r->photo = utf(e, photo);
	seti(e, face, "id", id);
	save();
	return id;
}

FN(jobject, FaceDatabase, loadFace)(JNIEnv *e, jclass c, jint id)
{
	db();
	for (int i = 0; i < nrecs; i++) if (recs[i].id == id) return loadrec(e, &recs[i]);
	return NULL;
}

static void droprec(int i)
{
	free(recs[i].photo);
	recs[i] = recs[--nrecs];
}

/* JNI_deleteFaces is overloaded, so both take the long names with their argument types. */
JNIEXPORT void JNICALL Java_com_intel_engine_cv_FaceDatabase_JNI_1deleteFaces___3I(JNIEnv *e, jclass c, jintArray ids)
{
	int n = ids ? (*e)->GetArrayLength(e, ids) : 0;
	jint *v = n ? (*e)->GetIntArrayElements(e, ids, NULL) : NULL;
	db();
	for (int k = 0; k < n; k++)
		for (int i = 0; i < nrecs; i++) if (recs[i].id == v[k]) { droprec(i); break; }
	if (v) (*e)->ReleaseIntArrayElements(e, ids, v, JNI_ABORT);
	save();
}

JNIEXPORT jint JNICALL Java_com_intel_engine_cv_FaceDatabase_JNI_1deleteFaces___3Ljava_lang_String_2(JNIEnv *e, jclass c, jobjectArray photos)
{
	int n = photos ? (*e)->GetArrayLength(e, photos) : 0, count = 0;
	db();
	for (int k = 0; k < n; k++) {
		char *photo = utf(e, (*e)->GetObjectArrayElement(e, photos, k));
		for (int i = nrecs - 1; i >= 0; i--) if (!strcmp(recs[i].photo, photo)) { droprec(i); count++; }
		free(photo);
	}
	save();
	return count;
}

FN(jint, FaceDatabase, replacePersonId)(JNIEnv *e, jclass c, jint from, jint to)
{
	int count = 0;
	db();
	for (int i = 0; i < nrecs; i++) if (recs[i].pid == from) { recs[i].pid = to; count++; }
	save();
	return count;
}

FN(void, FaceDatabase, deleteDatabase)(JNIEnv *e, jclass c)
{
	db();
	while (npersons) dropperson(&persons[0]);
	while (nrecs) droprec(0);
	remove(DBFILE);
}

typedef struct { int sim; Rec *r; } Hit;

static int closer(const void *a, const void *b) { return ((const Hit *)b)->sim - ((const Hit *)a)->sim; }

FN(jobjectArray, FaceRecognizer, getSimilarFaces)(JNIEnv *e, jclass c, jobject face, jint threshold, jint max)
{
	unsigned char f[CELLS];
	if (!getfeat(e, face, f)) return NULL;
	db();
	Hit *hits = malloc((nrecs + 1) * sizeof(Hit));
	int n = 0, s;
	for (int i = 0; i < nrecs; i++)
		if (recs[i].hasf && (s = similarity(f, recs[i].f)) >= threshold) hits[n++] = (Hit){ s, &recs[i] };
	qsort(hits, n, sizeof(Hit), closer);
	if (n > max) n = max;
	jobjectArray out = n > 0 ? facearray(e, n) : NULL;
	for (int i = 0; i < n; i++) {
		jobject g = loadrec(e, hits[i].r);
		seti(e, g, "similarity", hits[i].sim);
		(*e)->SetObjectArrayElement(e, out, i, g);
	}
	free(hits);
	return out;
}
