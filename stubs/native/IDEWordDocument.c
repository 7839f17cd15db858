/*
 * Stands in for the native library IDEWordDocument (IDEWordDocument.dll) behind
 * com.obmerex.ide.document.word.MSWord and WordDocument, which drives MS Word, a host
 * program that cannot be had here. This library keeps the document in memory, does what
 * each call asks at a cursor the way Word's selection moves, and writes the document as
 * an RTF file on saveAs (adding ".doc" to a file name without an extension, as Word does).
 *
 * Template (createWordDocumentFromTemplet, WordDocument(String)): a UTF-8 text file, one
 * paragraph a line; a line "[style]text" gives its paragraph that style, any other line
 * is "正文". Strings arrive as bytes in the JVM's default charset and are read as UTF-8.
 *
 * The document is a list of blocks, each a paragraph (style and text) or a table (cells
 * of text); a table is always followed by a paragraph. A picture sits in a paragraph or a
 * cell as the mark PIC_ON <number> PIC_OFF. The moves take no account of their unit: in a
 * table a step is a cell (right) or a row (down, up), elsewhere a character (right) or a
 * paragraph (down, up).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "com_obmerex_ide_document_word_MSWord.h"
#include "com_obmerex_ide_document_word_WordDocument.h"

#define DEFAULT_STYLE "正文"
#define PIC_ON '\001'
#define PIC_OFF '\002'
/* A4 less the margins, in twips */
#define TEXT_WIDTH 8306

enum { PARA, TABLE };
enum { PIC_OTHER, PIC_PNG, PIC_JPEG };

typedef struct {
	int kind;
	char *style;	/* PARA */
	char *text;	/* PARA */
	int rows, cols;	/* TABLE */
	char **cells;	/* TABLE: rows * cols */
} block;

typedef struct {
	unsigned char *data;
	size_t len;
	int kind, w, h;
	char *name;
} picture;

typedef struct {
	block *b;
	int n;
	picture *pics;
	int npics;
	int cur;		/* block of the cursor */
	size_t pos, sel;	/* in a paragraph: cursor offset and selected length */
	int row, col;		/* in a table: cell of the cursor */
} document;

typedef struct {
	int documents;
} word;

/* ---------- small helpers ---------- */

static void *xrealloc(void *p, size_t n)
{
	void *q = realloc(p, n ? n : 1);
	if (q == NULL) {
		fputs("IDEWordDocument: out of memory\n", stderr);
		abort();
	}
	return q;
}

static char *xstrndup(const char *s, size_t n)
{
	char *d = xrealloc(NULL, n + 1);
	memcpy(d, s, n);
	d[n] = 0;
	return d;
}

static char *xstrdup(const char *s)
{
	return xstrndup(s, strlen(s));
}

/* s[pos, pos+del) replaced by ins[0, n); returns the new string, s is freed */
static char *splice(char *s, size_t pos, size_t del, const char *ins, size_t n)
{
	size_t len = strlen(s);
	char *r = xrealloc(NULL, len - del + n + 1);
	memcpy(r, s, pos);
	memcpy(r + pos, ins, n);
	memcpy(r + pos + n, s + pos + del, len - pos - del + 1);
	free(s);
	return r;
}

static void throw_runtime(JNIEnv *env, const char *fmt, ...)
{
	char msg[2048];
	va_list ap;
	jclass c;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	c = (*env)->FindClass(env, "java/lang/RuntimeException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

/* the bytes of a Java byte[] as a C string, without NUL and the picture marks */
static char *jbytes(JNIEnv *env, jbyteArray a)
{
	jsize n, i, k = 0;
	char *s;
	if (a == NULL)
		return xstrdup("");
	n = (*env)->GetArrayLength(env, a);
	s = xrealloc(NULL, (size_t) n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) s);
	for (i = 0; i < n; i++)
		if (s[i] != 0 && s[i] != PIC_ON && s[i] != PIC_OFF)
			s[k++] = s[i];
	s[k] = 0;
	return s;
}

static unsigned char *read_file(const char *path, size_t *len)
{
	FILE *f = fopen(path, "rb");
	unsigned char *buf = NULL;
	size_t cap = 0, n = 0, r;
	if (f == NULL)
		return NULL;
	do {
		if (n == cap) {
			cap = cap ? cap * 2 : 65536;
			buf = xrealloc(buf, cap + 1);
		}
		r = fread(buf + n, 1, cap - n, f);
		n += r;
	} while (r > 0);
	if (ferror(f)) {
		int e = errno;
		fclose(f);
		free(buf);
		errno = e;
		return NULL;
	}
	fclose(f);
	if (buf == NULL)
		buf = xrealloc(NULL, 1);
	buf[n] = 0;
	*len = n;
	return buf;
}

/* "标题 N" or "Heading N" -> N, otherwise 0 */
static int heading_level(const char *style)
{
	const char *p = NULL;
	if (strncmp(style, "标题 ", strlen("标题 ")) == 0)
		p = style + strlen("标题 ");
	else if (strncasecmp(style, "Heading ", 8) == 0)
		p = style + 8;
	if (p != NULL && *p >= '1' && *p <= '9' && p[1] == 0)
		return *p - '0';
	return 0;
}

/* ---------- the document ---------- */

static block *insert_block(document *d, int at)
{
	d->b = xrealloc(d->b, sizeof(block) * (size_t) (d->n + 1));
	memmove(d->b + at + 1, d->b + at, sizeof(block) * (size_t) (d->n - at));
	d->n++;
	memset(d->b + at, 0, sizeof(block));
	return d->b + at;
}

static void set_para(block *p, char *style, char *text)
{
	p->kind = PARA;
	p->style = style;
	p->text = text;
}

static document *new_document(void)
{
	document *d = xrealloc(NULL, sizeof(document));
	memset(d, 0, sizeof(document));
	set_para(insert_block(d, 0), xstrdup(DEFAULT_STYLE), xstrdup(""));
	return d;
}

static void free_document(document *d)
{
	int i, k;
	for (i = 0; i < d->n; i++) {
		block *b = d->b + i;
		if (b->kind == PARA) {
			free(b->style);
			free(b->text);
		} else {
			for (k = 0; k < b->rows * b->cols; k++)
				free(b->cells[k]);
			free(b->cells);
		}
	}
	for (i = 0; i < d->npics; i++) {
		free(d->pics[i].data);
		free(d->pics[i].name);
	}
	free(d->b);
	free(d->pics);
	free(d);
}

/* the template's lines become the paragraphs; returns NULL with errno set on failure */
static document *load_template(const char *path)
{
	size_t len, i, start;
	char *buf = (char *) read_file(path, &len);
	document *d;
	if (buf == NULL)
		return NULL;
	d = xrealloc(NULL, sizeof(document));
	memset(d, 0, sizeof(document));
	start = (len >= 3 && memcmp(buf, "\xef\xbb\xbf", 3) == 0) ? 3 : 0;
	for (i = start; i <= len; i++) {
		if (i < len && buf[i] != '\n')
			continue;
		if (i == len && i == start && d->n > 0)
			break;	/* nothing after the last line break */
		{
			size_t end = i;
			const char *line = buf + start, *close;
			char *style, *text;
			if (end > start && buf[end - 1] == '\r')
				end--;
			buf[end] = 0;
			close = line[0] == '[' ? strchr(line, ']') : NULL;
			if (close != NULL) {
				style = xstrndup(line + 1, (size_t) (close - line - 1));
				text = xstrdup(close + 1);
			} else {
				style = xstrdup(DEFAULT_STYLE);
				text = xstrdup(line);
			}
			set_para(insert_block(d, d->n), style, text);
		}
		start = i + 1;
	}
	free(buf);
	if (d->n == 0)
		set_para(insert_block(d, 0), xstrdup(DEFAULT_STYLE), xstrdup(""));
	return d;
}

static block *current(document *d)
{
	return d->b + d->cur;
}

static char **current_cell(document *d)
{
	block *t = current(d);
	return t->cells + d->row * t->cols + d->col;
}

static void delete_selection(document *d)
{
	block *p = current(d);
	if (p->kind == PARA && d->sel > 0)
		p->text = splice(p->text, d->pos, d->sel, "", 0);
	d->sel = 0;
}

/* the cursor enters block cur, from above (down != 0) or from below */
static void enter(document *d, int down)
{
	block *b = current(d);
	d->sel = 0;
	d->pos = 0;
	if (b->kind == TABLE) {
		d->row = down ? 0 : b->rows - 1;
		d->col = 0;
	}
}

/* the text after the cursor becomes a new paragraph of the same style */
static void split_paragraph(document *d)
{
	block *p = current(d);
	char *tail = xstrdup(p->text + d->pos);
	char *style = xstrdup(p->style);
	p->text[d->pos] = 0;
	set_para(insert_block(d, d->cur + 1), style, tail);
	d->cur++;
	d->pos = 0;
}

static void insert_text(document *d, const char *s, size_t n)
{
	block *p = current(d);
	if (p->kind == TABLE) {
		char **cell = current_cell(d);
		*cell = splice(*cell, strlen(*cell), 0, s, n);
	} else {
		p->text = splice(p->text, d->pos, 0, s, n);
		d->pos += n;
	}
}

static void type_text(document *d, const char *s)
{
	size_t n = strlen(s), i, start = 0;
	delete_selection(d);
	for (i = 0; i <= n; i++) {
		if (i < n && s[i] != '\r' && s[i] != '\n')
			continue;
		insert_text(d, s + start, i - start);
		if (i == n)
			break;
		if (s[i] == '\r' && i + 1 < n && s[i + 1] == '\n')
			i++;
		if (current(d)->kind == TABLE)
			insert_text(d, "\n", 1);	/* a new paragraph inside the cell */
		else
			split_paragraph(d);
		start = i + 1;
	}
}

static void set_style(document *d, const char *style)
{
	block *p = current(d);
	if (p->kind == PARA) {
		free(p->style);
		p->style = xstrdup(style);
	}
}

static void add_table(document *d, int rows, int cols, char **titles)
{
	block *p, *t;
	char *tail, *style;
	int at, k;
	if (rows < 1)
		rows = 1;
	if (cols < 1)
		cols = 1;
	if (current(d)->kind == TABLE) {
		d->cur++;	/* the paragraph after the table */
		enter(d, 1);
	}
	delete_selection(d);
	p = current(d);
	tail = xstrdup(p->text + d->pos);
	if (d->pos == 0) {
		/* the table takes the place of the paragraph */
		style = p->style;
		free(p->text);
		at = d->cur;
	} else {
		p->text[d->pos] = 0;
		style = xstrdup(p->style);
		at = d->cur + 1;
		insert_block(d, at);
	}
	t = d->b + at;
	t->kind = TABLE;
	t->style = NULL;
	t->text = NULL;
	t->rows = rows;
	t->cols = cols;
	t->cells = xrealloc(NULL, sizeof(char *) * (size_t) (rows * cols));
	for (k = 0; k < rows * cols; k++)
		t->cells[k] = xstrdup(k < cols ? titles[k] : "");
	set_para(insert_block(d, at + 1), style, tail);
	d->cur = at;
	d->pos = d->sel = 0;
	d->row = rows > 1 ? 1 : 0;
	d->col = 0;
}

static void insert_rows_below(document *d, int count)
{
	block *t = current(d);
	int k, first;
	if (t->kind != TABLE || count < 1)
		return;
	first = (d->row + 1) * t->cols;
	t->cells = xrealloc(t->cells, sizeof(char *) * (size_t) ((t->rows + count) * t->cols));
	memmove(t->cells + first + count * t->cols, t->cells + first,
		sizeof(char *) * (size_t) (t->rows * t->cols - first));
	for (k = 0; k < count * t->cols; k++)
		t->cells[first + k] = xstrdup("");
	t->rows += count;
	/* the cursor goes to the first new row */
	d->row++;
	d->col = 0;
}

static void move_down(document *d, int count)
{
	d->sel = 0;
	while (count-- > 0) {
		block *b = current(d);
		if (b->kind == TABLE) {
			if (++d->row >= b->rows) {
				d->cur++;
				enter(d, 1);
			}
		} else if (d->cur + 1 < d->n) {
			d->cur++;
			enter(d, 1);
		} else {
			d->pos = strlen(b->text);
		}
	}
}

static void move_up(document *d, int count)
{
	d->sel = 0;
	while (count-- > 0) {
		block *b = current(d);
		if (b->kind == TABLE && d->row > 0) {
			d->row--;
		} else if (d->cur > 0) {
			d->cur--;
			enter(d, 0);
		} else {
			d->pos = 0;
			d->row = 0;
		}
	}
}

static void move_right(document *d, int count)
{
	if (current(d)->kind == PARA && d->sel > 0 && count > 0) {
		d->pos += d->sel;	/* the selection collapses to its end */
		d->sel = 0;
		count--;
	}
	while (count-- > 0) {
		block *b = current(d);
		if (b->kind == TABLE) {
			if (++d->col >= b->cols) {
				d->col = 0;
				if (++d->row >= b->rows) {
					d->cur++;
					enter(d, 1);
				}
			}
		} else if (b->text[d->pos] != 0) {
			if (b->text[d->pos] == PIC_ON) {
				while (b->text[d->pos] != PIC_OFF)
					d->pos++;
				d->pos++;
			} else {
				d->pos++;
				while ((b->text[d->pos] & 0xC0) == 0x80)
					d->pos++;
			}
		} else if (d->cur + 1 < d->n) {
			d->cur++;
			enter(d, 1);
		}
	}
}

static void move_to_home(document *d)
{
	d->cur = 0;
	enter(d, 1);
}

/* selects the next place that holds content, from the cursor on and then from the top */
static void find(document *d, const char *content)
{
	size_t len = strlen(content);
	int i;
	if (len == 0)
		return;
	for (i = 0; i <= d->n; i++) {
		int bi = (d->cur + i) % d->n;
		block *b = d->b + bi;
		size_t from = 0;
		const char *hit;
		if (b->kind != PARA)
			continue;
		if (i == 0) {
			if (current(d)->kind != PARA)
				continue;
			from = d->pos + d->sel;
		}
		hit = memmem(b->text + from, strlen(b->text) - from, content, len);
		if (hit != NULL) {
			d->cur = bi;
			d->pos = (size_t) (hit - b->text);
			d->sel = len;
			return;
		}
	}
}

static void goto_heading(document *d, int from, int level, int count)
{
	int i;
	for (i = from; i < d->n; i++) {
		block *b = d->b + i;
		int l;
		if (b->kind != PARA)
			continue;
		l = heading_level(b->style);
		if (l > 0 && (level == 0 || l == level) && --count == 0) {
			d->cur = i;
			enter(d, 1);
			return;
		}
	}
}

static int image_size(picture *p)
{
	const unsigned char *s = p->data;
	size_t i;
	if (p->len > 24 && memcmp(s, "\x89PNG", 4) == 0 && memcmp(s + 12, "IHDR", 4) == 0) {
		p->kind = PIC_PNG;
		p->w = (s[16] << 24) | (s[17] << 16) | (s[18] << 8) | s[19];
		p->h = (s[20] << 24) | (s[21] << 16) | (s[22] << 8) | s[23];
		return 1;
	}
	if (p->len > 4 && s[0] == 0xFF && s[1] == 0xD8) {
		for (i = 2; i + 9 < p->len;) {
			int m;
			if (s[i] != 0xFF)
				break;
			m = s[i + 1];
			if (m == 0xFF) {
				i++;
				continue;
			}
			if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
				p->kind = PIC_JPEG;
				p->h = (s[i + 5] << 8) | s[i + 6];
				p->w = (s[i + 7] << 8) | s[i + 8];
				return 1;
			}
			i += 2 + (size_t) ((s[i + 2] << 8) | s[i + 3]);
		}
	}
	p->kind = PIC_OTHER;
	return 0;
}

/* returns 0, or -1 with errno set when the file cannot be read */
static int add_picture(document *d, const char *path)
{
	picture *p;
	char mark[32];
	size_t len;
	unsigned char *data = read_file(path, &len);
	if (data == NULL)
		return -1;
	d->pics = xrealloc(d->pics, sizeof(picture) * (size_t) (d->npics + 1));
	p = d->pics + d->npics;
	memset(p, 0, sizeof(picture));
	p->data = data;
	p->len = len;
	p->name = xstrdup(path);
	image_size(p);
	snprintf(mark, sizeof mark, "%c%d%c", PIC_ON, d->npics, PIC_OFF);
	d->npics++;
	delete_selection(d);
	insert_text(d, mark, strlen(mark));
	return 0;
}

/* ---------- RTF ---------- */

static void rtf_text(FILE *f, document *d, const char *s)
{
	const unsigned char *u = (const unsigned char *) s;
	while (*u) {
		unsigned long c = *u;
		int extra = 0;
		if (c == (unsigned char) PIC_ON) {
			int k = atoi((const char *) u + 1);
			picture *p = d->pics + k;
			while (*u != (unsigned char) PIC_OFF)
				u++;
			u++;
			if (p->kind == PIC_OTHER) {
				fputs("[picture: ", f);
				rtf_text(f, d, p->name);
				fputs("]", f);
			} else {
				long gw = (long) p->w * 15, gh = (long) p->h * 15;
				size_t i;
				if (gw > TEXT_WIDTH) {
					gh = gh * TEXT_WIDTH / gw;
					gw = TEXT_WIDTH;
				}
				fprintf(f, "{\\pict\\%s\\picw%d\\pich%d\\picwgoal%ld\\pichgoal%ld\n",
					p->kind == PIC_PNG ? "pngblip" : "jpegblip", p->w, p->h, gw, gh);
				for (i = 0; i < p->len; i++)
					fprintf(f, (i % 64 == 63) ? "%02x\n" : "%02x", p->data[i]);
				fputs("}", f);
			}
			continue;
		}
		if (c >= 0xF0 && (u[1] & 0xC0) == 0x80 && (u[2] & 0xC0) == 0x80 && (u[3] & 0xC0) == 0x80) {
			c = ((c & 0x07) << 18) | ((u[1] & 0x3Ful) << 12) | ((u[2] & 0x3Ful) << 6) | (u[3] & 0x3Ful);
			extra = 3;
		} else if (c >= 0xE0 && c < 0xF0 && (u[1] & 0xC0) == 0x80 && (u[2] & 0xC0) == 0x80) {
			c = ((c & 0x0F) << 12) | ((u[1] & 0x3Ful) << 6) | (u[2] & 0x3Ful);
			extra = 2;
		} else if (c >= 0xC0 && c < 0xE0 && (u[1] & 0xC0) == 0x80) {
			c = ((c & 0x1F) << 6) | (u[1] & 0x3Ful);
			extra = 1;
		} else if (c >= 0x80) {
			c = 0xFFFD;
		}
		u += 1 + extra;
		if (c == '\\' || c == '{' || c == '}')
			fprintf(f, "\\%c", (int) c);
		else if (c == '\n')
			fputs("\\par ", f);
		else if (c == '\t')
			fputs("\\tab ", f);
		else if (c < 0x20)
			continue;
		else if (c < 0x80)
			fputc((int) c, f);
		else if (c < 0x10000)
			fprintf(f, "\\u%d?", (int) (short) c);
		else {
			c -= 0x10000;
			fprintf(f, "\\u%d?\\u%d?", (int) (short) (0xD800 + (c >> 10)), (int) (short) (0xDC00 + (c & 0x3FF)));
		}
	}
}

static const char *style_format(const char *style)
{
	switch (heading_level(style)) {
	case 0:
		return "\\fs21";
	case 1:
		return "\\outlinelevel0\\sb240\\sa120\\b\\fs32";
	case 2:
		return "\\outlinelevel1\\sb200\\sa100\\b\\fs28";
	case 3:
		return "\\outlinelevel2\\sb160\\sa80\\b\\fs24";
	default:
		return "\\b\\fs21";
	}
}

/* the styles in order of first use, DEFAULT_STYLE first */
static int style_list(document *d, const char ***names)
{
	int i, k, n = 1;
	const char **s = xrealloc(NULL, sizeof(char *) * (size_t) (d->n + 1));
	s[0] = DEFAULT_STYLE;
	for (i = 0; i < d->n; i++) {
		if (d->b[i].kind != PARA)
			continue;
		for (k = 0; k < n && strcmp(s[k], d->b[i].style) != 0; k++)
			;
		if (k == n)
			s[n++] = d->b[i].style;
	}
	*names = s;
	return n;
}

static int style_index(const char **names, int n, const char *style)
{
	int k;
	for (k = 0; k < n; k++)
		if (strcmp(names[k], style) == 0)
			return k;
	return 0;
}

static void rtf_table(FILE *f, document *d, block *t)
{
	int r, c, w = TEXT_WIDTH / t->cols;
	for (r = 0; r < t->rows; r++) {
		fputs("\\trowd\\trgaph108\\trleft0", f);
		for (c = 0; c < t->cols; c++)
			fprintf(f, "\\clbrdrt\\brdrs\\brdrw10\\clbrdrl\\brdrs\\brdrw10"
				"\\clbrdrb\\brdrs\\brdrw10\\clbrdrr\\brdrs\\brdrw10\\cellx%d", w * (c + 1));
		fputs("\n\\pard\\plain\\intbl\\s0\\fs21 ", f);
		for (c = 0; c < t->cols; c++) {
			fputs(r == 0 ? "{\\b " : "{", f);
			rtf_text(f, d, t->cells[r * t->cols + c]);
			fputs("}\\cell ", f);
		}
		fputs("\\row\n", f);
	}
}

static int save_rtf(document *d, const char *path)
{
	const char **names;
	int n, i, failed;
	FILE *f = fopen(path, "wb");
	if (f == NULL)
		return -1;
	n = style_list(d, &names);
	fputs("{\\rtf1\\ansi\\ansicpg936\\deff0\\uc1\n{\\fonttbl{\\f0\\fnil\\fcharset134 SimSun;}}\n{\\stylesheet\n", f);
	for (i = 0; i < n; i++) {
		fprintf(f, "{\\s%d%s\\snext0 ", i, style_format(names[i]));
		rtf_text(f, d, names[i]);
		fputs(";}\n", f);
	}
	fputs("}\n\\paperw11906\\paperh16838\\margl1800\\margr1800\\margt1440\\margb1440\n", f);
	for (i = 0; i < d->n; i++) {
		block *b = d->b + i;
		if (b->kind == TABLE) {
			rtf_table(f, d, b);
			continue;
		}
		fprintf(f, "\\pard\\plain\\s%d%s ", style_index(names, n, b->style), style_format(b->style));
		rtf_text(f, d, b->text);
		fputs("\\par\n", f);
	}
	fputs("}\n", f);
	free(names);
	failed = ferror(f);
	if (fclose(f) != 0 || failed)
		return -1;
	return 0;
}

/* ---------- JNI: MSWord ---------- */

static document *doc(JNIEnv *env, jlong handle)
{
	if (handle == 0)
		throw_runtime(env, "no Word document is open");
	return (document *) (intptr_t) handle;
}

JNIEXPORT jlong JNICALL Java_com_obmerex_ide_document_word_MSWord_loadMSWord(JNIEnv *env, jobject self)
{
	word *w = xrealloc(NULL, sizeof(word));
	w->documents = 0;
	return (jlong) (intptr_t) w;
}

JNIEXPORT jlong JNICALL Java_com_obmerex_ide_document_word_MSWord_createNewWordDocument(JNIEnv *env, jobject self,
	jlong handler)
{
	if (handler == 0) {
		throw_runtime(env, "Word is not loaded");
		return 0;
	}
	((word *) (intptr_t) handler)->documents++;
	return (jlong) (intptr_t) new_document();
}

JNIEXPORT jlong JNICALL Java_com_obmerex_ide_document_word_MSWord_createWordDocumentFromTemplet(JNIEnv *env,
	jobject self, jlong handler, jbyteArray fileName)
{
	char *path;
	document *d;
	if (handler == 0) {
		throw_runtime(env, "Word is not loaded");
		return 0;
	}
	path = jbytes(env, fileName);
	d = load_template(path);
	if (d == NULL)
		throw_runtime(env, "cannot open the template %s: %s", path, strerror(errno));
	else
		((word *) (intptr_t) handler)->documents++;
	free(path);
	return (jlong) (intptr_t) d;
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_MSWord_closeMSWord(JNIEnv *env, jobject self, jlong handler)
{
	free((word *) (intptr_t) handler);
}

/* ---------- JNI: WordDocument ---------- */

JNIEXPORT jlong JNICALL Java_com_obmerex_ide_document_word_WordDocument__1createDocument(JNIEnv *env, jobject self,
	jbyteArray fileName)
{
	char *path = jbytes(env, fileName);
	document *d = load_template(path);
	if (d == NULL)
		throw_runtime(env, "cannot open the document %s: %s", path, strerror(errno));
	free(path);
	return (jlong) (intptr_t) d;
}

JNIEXPORT jlong JNICALL Java_com_obmerex_ide_document_word_WordDocument_createNewDocument(JNIEnv *env, jobject self)
{
	return (jlong) (intptr_t) new_document();
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_typeText(JNIEnv *env, jobject self,
	jlong handle, jbyteArray text)
{
	document *d = doc(env, handle);
	char *s;
	if (d == NULL)
		return;
	s = jbytes(env, text);
	type_text(d, s);
	free(s);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_moveDown(JNIEnv *env, jobject self,
	jlong handle, jint unit, jint count)
{
	document *d = doc(env, handle);
	if (d != NULL)
		move_down(d, count);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_moveUp(JNIEnv *env, jobject self,
	jlong handle, jint unit, jint count)
{
	document *d = doc(env, handle);
	if (d != NULL)
		move_up(d, count);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_moveRight(JNIEnv *env, jobject self,
	jlong handle, jint unit, jint count)
{
	document *d = doc(env, handle);
	if (d != NULL)
		move_right(d, count);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_saveAs(JNIEnv *env, jobject self,
	jlong handle, jbyteArray fileName)
{
	document *d = doc(env, handle);
	char *path;
	if (d == NULL)
		return;
	path = jbytes(env, fileName);
	if (strchr(basename(path), '.') == NULL)	/* as Word does */
		path = splice(path, strlen(path), 0, ".doc", 4);
	if (save_rtf(d, path) != 0)
		throw_runtime(env, "cannot save the document as %s: %s", path, strerror(errno));
	free(path);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_close(JNIEnv *env, jobject self, jlong handle)
{
	if (handle != 0)
		free_document((document *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_insertRowsBelow(JNIEnv *env, jobject self,
	jlong handle, jint count)
{
	document *d = doc(env, handle);
	if (d != NULL)
		insert_rows_below(d, count);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_setStyle(JNIEnv *env, jobject self,
	jlong handle, jbyteArray style)
{
	document *d = doc(env, handle);
	char *s;
	if (d == NULL)
		return;
	s = jbytes(env, style);
	set_style(d, s);
	free(s);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_addTable(JNIEnv *env, jobject self,
	jlong handle, jint rows, jint columns, jobjectArray titles)
{
	document *d = doc(env, handle);
	char **t;
	jsize n;
	int i, cols = columns < 1 ? 1 : columns;
	if (d == NULL)
		return;
	n = titles == NULL ? 0 : (*env)->GetArrayLength(env, titles);
	t = xrealloc(NULL, sizeof(char *) * (size_t) cols);
	for (i = 0; i < cols; i++) {
		jbyteArray a = i < n ? (jbyteArray) (*env)->GetObjectArrayElement(env, titles, i) : NULL;
		t[i] = jbytes(env, a);
		if (a != NULL)
			(*env)->DeleteLocalRef(env, a);
	}
	add_table(d, rows, cols, t);
	for (i = 0; i < cols; i++)
		free(t[i]);
	free(t);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_addPicture(JNIEnv *env, jobject self,
	jlong handle, jbyteArray fileName)
{
	document *d = doc(env, handle);
	char *path;
	if (d == NULL)
		return;
	path = jbytes(env, fileName);
	if (add_picture(d, path) != 0)
		throw_runtime(env, "cannot read the picture %s: %s", path, strerror(errno));
	free(path);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_find(JNIEnv *env, jobject self,
	jlong handle, jbyteArray content)
{
	document *d = doc(env, handle);
	char *s;
	if (d == NULL)
		return;
	s = jbytes(env, content);
	find(d, s);
	free(s);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_moveToNextTitle(JNIEnv *env, jobject self,
	jlong handle, jint count)
{
	document *d = doc(env, handle);
	if (d != NULL && count > 0)
		goto_heading(d, d->cur + 1, 0, count);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_moveToHome(JNIEnv *env, jobject self,
	jlong handle)
{
	document *d = doc(env, handle);
	if (d != NULL)
		move_to_home(d);
}

JNIEXPORT void JNICALL Java_com_obmerex_ide_document_word_WordDocument_gotoFirst(JNIEnv *env, jobject self,
	jlong handle, jint titleId)
{
	document *d = doc(env, handle);
	if (d != NULL)
		goto_heading(d, 0, titleId, 1);
}
