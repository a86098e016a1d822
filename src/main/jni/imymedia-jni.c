/*
 * imymedia-jni: IMYMEDIA 的本地核心。
 * 启动（注册、首页）、页面请求、搜索、点播与视频广告、底部广告、下载和退出；
 * 界面、HTTP、定时器、文件和短信都交给 Java 端（IMYMEDIA_UIMANAGER 等）去做。
 * 每个请求占一个槽，槽号即 IMYMEDIA_HTTP 的 network 序号和界面的 UserData；
 * 槽和定时器由一把互斥锁保护，调用 Java 时不持锁。
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* IMYMEDIA_CONST */
#define SERVICE_EVENT_OPENURL          3
#define SERVICE_EVENT_VIDEO_OPEN       4
#define SERVICE_EVENT_VIDEO_FINISHED   5
#define SERVICE_EVENT_SEARCH           6
#define SERVICE_EVENT_EXITAPP          7
#define SERVICE_EVENT_WAITING_CANCEL   8
#define SERVICE_EVENT_MSGBOX_RETURN    9
#define SERVICE_EVENT_TOUCH_BOTTOMAD   10
#define SERVICE_EVENT_UPDATE_AD        11
#define MESSAGE_TYPE_OK                1
#define MESSAGE_TYPE_RETRYCANCEL       6

/* IMYMEDIA_HTTP */
#define HTTP_DOWNLOADING               1
#define HTTP_COMPLETE                  2
#define HTTP_ERROR                     3
#define HTTP_GETHEADER                 4
#define HTTP_GETLENGTH                 5
#define HTTP_HEADER_CONTENT_LOCATION   2

/* 请求种类 */
#define REQ_INDEX     1   /* 启动：频道索引 */
#define REQ_MAIN      2   /* 启动：首页 */
#define REQ_PAGE      3   /* 频道列表、下一页、详情 */
#define REQ_SEARCH    4
#define REQ_MEDIA     5   /* 下载节目文件 */
#define REQ_FULLAD    6   /* 视频的全屏广告 */
#define REQ_BOTTOMAD  7   /* 底部广告 */

#define MAX_SLOT      16
#define AD_SHOW_MS    3000

typedef struct
{
	int            m_nId;        /* 0 表示空槽 */
	int            m_nKind;
	int            m_bFailed;    /* 失败，等待重试或取消 */
	char          *m_pchUrl;
	char          *m_pchPost;
	char          *m_pchPath;    /* 文件请求的目标文件，页面请求为 NULL */
	jobject        m_objHttp;
	jobject        m_objPlay;    /* 广告之后要播放的 IMYMEDIA_DATA_AD */
	unsigned char *m_pBuf;
	int            m_nLen;
	int            m_nCap;
	FILE          *m_pFile;
	int            m_nSize;
	int            m_nReceived;
	int            m_nPercent;
	int            m_nAdNum;
} IMYMEDIA_SLOT;

typedef struct
{
	int     m_nId;
	jobject m_objTimer;
	jobject m_objTask;
	jobject m_objPlay;
} IMYMEDIA_ADTIMER;

static pthread_mutex_t  g_lock = PTHREAD_MUTEX_INITIALIZER;
static IMYMEDIA_SLOT    g_slots[MAX_SLOT];
static IMYMEDIA_ADTIMER g_timers[MAX_SLOT];
static int              g_nNextId = 0;
static jobject          g_objAfterAd = NULL;   /* 播放结束后要显示的广告 */
static int              g_bCached = 0;
static jclass g_clsMgr, g_clsApp, g_clsHttp, g_clsFs, g_clsSms, g_clsConst, g_clsRStr, g_clsPlay, g_clsTimer, g_clsString;

/* ---------- Java 调用 ---------- */

static void w_clear_exception(JNIEnv *a_env)
{
	if ((*a_env)->ExceptionCheck(a_env))
	{
		(*a_env)->ExceptionDescribe(a_env);
		(*a_env)->ExceptionClear(a_env);
	}
}

/* 调用 a_obj（为 NULL 时调用 a_cls 的静态方法），按签名的返回类型取值 */
static jvalue w_call(JNIEnv *a_env, jclass a_cls, jobject a_obj, const char *a_pchName, const char *a_pchSig, ...)
{
	jvalue    w_ret;
	va_list   w_args;
	char      w_type = strchr(a_pchSig, ')')[1];
	jmethodID w_mid = a_obj ? (*a_env)->GetMethodID(a_env, a_cls, a_pchName, a_pchSig)
	                        : (*a_env)->GetStaticMethodID(a_env, a_cls, a_pchName, a_pchSig);
	memset(&w_ret, 0, sizeof(w_ret));
	if (w_mid == NULL)
	{
		w_clear_exception(a_env);
		return w_ret;
	}
	va_start(w_args, a_pchSig);
	if (w_type == 'V')
		a_obj ? (*a_env)->CallVoidMethodV(a_env, a_obj, w_mid, w_args) : (*a_env)->CallStaticVoidMethodV(a_env, a_cls, w_mid, w_args);
	else if (w_type == 'Z')
		w_ret.z = a_obj ? (*a_env)->CallBooleanMethodV(a_env, a_obj, w_mid, w_args) : (*a_env)->CallStaticBooleanMethodV(a_env, a_cls, w_mid, w_args);
	else if (w_type == 'I')
		w_ret.i = a_obj ? (*a_env)->CallIntMethodV(a_env, a_obj, w_mid, w_args) : (*a_env)->CallStaticIntMethodV(a_env, a_cls, w_mid, w_args);
	else
		w_ret.l = a_obj ? (*a_env)->CallObjectMethodV(a_env, a_obj, w_mid, w_args) : (*a_env)->CallStaticObjectMethodV(a_env, a_cls, w_mid, w_args);
	va_end(w_args);
	if ((*a_env)->ExceptionCheck(a_env))
	{
		w_clear_exception(a_env);
		memset(&w_ret, 0, sizeof(w_ret));
	}
	return w_ret;
}

/* C 字符串（UTF-8）转 Java：new String(bytes, "UTF-8") */
static jstring w_jstr(JNIEnv *a_env, const char *a_pchText)
{
	jbyteArray w_bytes;
	jmethodID  w_mid;
	jstring    w_str;
	int        w_nLen;
	if (a_pchText == NULL)
		return NULL;
	w_nLen = strlen(a_pchText);
	w_bytes = (*a_env)->NewByteArray(a_env, w_nLen);
	(*a_env)->SetByteArrayRegion(a_env, w_bytes, 0, w_nLen, (const jbyte *)a_pchText);
	w_mid = (*a_env)->GetMethodID(a_env, g_clsString, "<init>", "([BLjava/lang/String;)V");
	w_str = (*a_env)->NewObject(a_env, g_clsString, w_mid, w_bytes, (*a_env)->NewStringUTF(a_env, "UTF-8"));
	(*a_env)->DeleteLocalRef(a_env, w_bytes);
	return w_str;
}

/* Java 字符串转 C（malloc 的副本，NULL 转成 NULL） */
static char *w_cstr(JNIEnv *a_env, jobject a_str)
{
	const char *w_pchUtf;
	char       *w_pchCopy;
	if (a_str == NULL)
		return NULL;
	w_pchUtf = (*a_env)->GetStringUTFChars(a_env, a_str, NULL);
	w_pchCopy = strdup(w_pchUtf);
	(*a_env)->ReleaseStringUTFChars(a_env, a_str, w_pchUtf);
	return w_pchCopy;
}

static char *w_format(const char *a_pchFmt, ...)
{
	va_list w_args;
	char   *w_pchText = NULL;
	va_start(w_args, a_pchFmt);
	if (vasprintf(&w_pchText, a_pchFmt, w_args) < 0)
		w_pchText = NULL;
	va_end(w_args);
	return w_pchText;
}

/* 字符串资源 R.string.<name> */
static char *w_resstr(JNIEnv *a_env, const char *a_pchName)
{
	jint     w_nId = (*a_env)->GetStaticIntField(a_env, g_clsRStr, (*a_env)->GetStaticFieldID(a_env, g_clsRStr, a_pchName, "I"));
	jobject  w_app = (*a_env)->GetStaticObjectField(a_env, g_clsApp,
	                     (*a_env)->GetStaticFieldID(a_env, g_clsApp, "myApp", "Lcn/ALLERO/IMYMEDIA;"));
	return w_cstr(a_env, w_call(a_env, g_clsApp, w_app, "getString", "(I)Ljava/lang/String;", w_nId).l);
}

/* 门户地址 start_service 加上 a_pchPath */
static char *w_service_url(JNIEnv *a_env, const char *a_pchPath)
{
	char *w_pchStart = w_resstr(a_env, "start_service");
	char *w_pchUrl = w_format("%s%s", w_pchStart, a_pchPath);
	free(w_pchStart);
	return w_pchUrl;
}

static char *w_save_path(JNIEnv *a_env)
{
	return w_cstr(a_env, (*a_env)->GetStaticObjectField(a_env, g_clsConst,
	                  (*a_env)->GetStaticFieldID(a_env, g_clsConst, "MEDIA_SAVE_PATH", "Ljava/lang/String;")));
}

static char *w_play_str(JNIEnv *a_env, jobject a_play, const char *a_pchField)
{
	return w_cstr(a_env, (*a_env)->GetObjectField(a_env, a_play, (*a_env)->GetFieldID(a_env, g_clsPlay, a_pchField, "Ljava/lang/String;")));
}

static int w_play_int(JNIEnv *a_env, jobject a_play, const char *a_pchField)
{
	return (*a_env)->GetIntField(a_env, a_play, (*a_env)->GetFieldID(a_env, g_clsPlay, a_pchField, "I"));
}

static void w_ui_message(JNIEnv *a_env, const char *a_pchText, int a_nType, int a_nUserData)
{
	w_call(a_env, g_clsMgr, NULL, "Uim_ShowMessage", "(Ljava/lang/String;Ljava/lang/String;II)V", NULL, w_jstr(a_env, a_pchText), a_nType, a_nUserData);
}

static void w_ui_string(JNIEnv *a_env, const char *a_pchMethod, const char *a_pchText)
{
	w_call(a_env, g_clsMgr, NULL, a_pchMethod, "(Ljava/lang/String;)V", w_jstr(a_env, a_pchText));
}

static void w_fs(JNIEnv *a_env, const char *a_pchMethod, const char *a_pchName, const char *a_pchName2)
{
	if (a_pchName2)
		w_call(a_env, g_clsFs, NULL, a_pchMethod, "(Ljava/lang/String;Ljava/lang/String;)Z", w_jstr(a_env, a_pchName), w_jstr(a_env, a_pchName2));
	else
		w_call(a_env, g_clsFs, NULL, a_pchMethod, "(Ljava/lang/String;)Z", w_jstr(a_env, a_pchName));
}

static void w_start_player(JNIEnv *a_env, jobject a_play, int a_nUserData)
{
	char *w_pchUrl = w_play_str(a_env, a_play, "m_PlayLookUrl");
	w_call(a_env, g_clsMgr, NULL, "Uim_StartPlayer", "(Ljava/lang/String;II)V",
	       w_jstr(a_env, w_pchUrl), w_play_int(a_env, a_play, "m_nLookTypeType"), a_nUserData);
	free(w_pchUrl);
}

/* 第一次从 Java 进来时缓存类（其它线程上的 FindClass 看不到应用的类） */
static void w_init(JNIEnv *a_env)
{
	const char *w_names[] = { "cn/ALLERO/IMYMEDIA_UIMANAGER", "cn/ALLERO/IMYMEDIA", "cn/ALLERO/IMYMEDIA_HTTP",
	                          "cn/ALLERO/IMYMEDIA_FILESYS", "cn/ALLERO/IMYMEDIA_SMS", "cn/ALLERO/IMYMEDIA_CONST",
	                          "cn/ALLERO/R$string", "cn/ALLERO/IMYMEDIA_DATA_AD", "cn/ALLERO/IMYMEDIA_TIMER", "java/lang/String" };
	jclass     *w_refs[] = { &g_clsMgr, &g_clsApp, &g_clsHttp, &g_clsFs, &g_clsSms, &g_clsConst,
	                         &g_clsRStr, &g_clsPlay, &g_clsTimer, &g_clsString };
	int i;
	if (g_bCached)
		return;
	for (i = 0; i < 10; i++)
	{
		jclass w_cls = (*a_env)->FindClass(a_env, w_names[i]);
		*w_refs[i] = (*a_env)->NewGlobalRef(a_env, w_cls);
		(*a_env)->DeleteLocalRef(a_env, w_cls);
	}
	g_bCached = 1;
}

/* ---------- 请求槽 ---------- */

/* 调用时持锁 */
static IMYMEDIA_SLOT *w_find_slot(int a_nId)
{
	int i;
	for (i = 0; a_nId > 0 && i < MAX_SLOT; i++)
		if (g_slots[i].m_nId == a_nId)
			return &g_slots[i];
	return NULL;
}

/* 调用时持锁 */
static void w_free_slot(JNIEnv *a_env, IMYMEDIA_SLOT *a_slot)
{
	if (a_slot->m_pFile)
		fclose(a_slot->m_pFile);
	if (a_slot->m_objHttp)
		(*a_env)->DeleteGlobalRef(a_env, a_slot->m_objHttp);
	if (a_slot->m_objPlay)
		(*a_env)->DeleteGlobalRef(a_env, a_slot->m_objPlay);
	free(a_slot->m_pchUrl);
	free(a_slot->m_pchPost);
	free(a_slot->m_pchPath);
	free(a_slot->m_pBuf);
	memset(a_slot, 0, sizeof(*a_slot));
}

static int w_is_wait_kind(int a_nKind)
{
	return a_nKind == REQ_PAGE || a_nKind == REQ_SEARCH || a_nKind == REQ_MEDIA;
}

static char *w_part_path(const char *a_pchPath)
{
	return w_format("%s.part", a_pchPath);
}

/* 为槽发出（或重发）HTTP 请求 */
static void w_send(JNIEnv *a_env, int a_nId)
{
	IMYMEDIA_SLOT *w_slot;
	jobject        w_http;
	jmethodID      w_mid;
	char          *w_pchUrl, *w_pchPost, *w_pchPart = NULL;

	pthread_mutex_lock(&g_lock);
	w_slot = w_find_slot(a_nId);
	if (w_slot == NULL)
	{
		pthread_mutex_unlock(&g_lock);
		return;
	}
	w_slot->m_bFailed = 0;
	w_slot->m_nLen = 0;
	w_slot->m_nSize = 0;
	w_slot->m_nReceived = 0;
	w_slot->m_nPercent = -1;
	w_pchUrl = strdup(w_slot->m_pchUrl);
	w_pchPost = w_slot->m_pchPost ? strdup(w_slot->m_pchPost) : NULL;
	if (w_slot->m_pchPath)
	{
		w_pchPart = w_part_path(w_slot->m_pchPath);
		w_slot->m_pFile = fopen(w_pchPart, "wb");
	}
	pthread_mutex_unlock(&g_lock);

	w_mid = (*a_env)->GetMethodID(a_env, g_clsHttp, "<init>", "(Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;)V");
	w_http = (*a_env)->NewObject(a_env, g_clsHttp, w_mid, w_jstr(a_env, w_pchPost ? "POST" : "GET"),
	                             w_jstr(a_env, w_pchUrl), 0, a_nId, w_jstr(a_env, w_pchPost));
	pthread_mutex_lock(&g_lock);
	w_slot = w_find_slot(a_nId);
	if (w_slot)
	{
		if (w_slot->m_objHttp)
			(*a_env)->DeleteGlobalRef(a_env, w_slot->m_objHttp);
		w_slot->m_objHttp = (*a_env)->NewGlobalRef(a_env, w_http);
	}
	pthread_mutex_unlock(&g_lock);
	w_call(a_env, g_clsHttp, w_http, "download", "()V");
	free(w_pchUrl);
	free(w_pchPost);
	free(w_pchPart);
}

/* 新建一个请求；a_pchPath 非 NULL 时下载到该文件 */
static int w_request(JNIEnv *a_env, int a_nKind, const char *a_pchUrl, const char *a_pchPost, const char *a_pchPath, jobject a_play)
{
	IMYMEDIA_SLOT *w_slot = NULL;
	int            i, w_nId = 0;

	if (a_pchUrl == NULL)
		return 0;
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_SLOT && w_slot == NULL; i++)
		if (g_slots[i].m_nId == 0)
			w_slot = &g_slots[i];
	if (w_slot)
	{
		w_nId = ++g_nNextId;
		w_slot->m_nId = w_nId;
		w_slot->m_nKind = a_nKind;
		w_slot->m_pchUrl = strdup(a_pchUrl);
		w_slot->m_pchPost = a_pchPost ? strdup(a_pchPost) : NULL;
		w_slot->m_pchPath = a_pchPath ? strdup(a_pchPath) : NULL;
		w_slot->m_objPlay = a_play ? (*a_env)->NewGlobalRef(a_env, a_play) : NULL;
	}
	pthread_mutex_unlock(&g_lock);
	if (w_nId == 0)
		return 0;
	if (a_pchPath)
	{
		char *w_pchDir = w_save_path(a_env);
		w_fs(a_env, "create_dir", w_pchDir, NULL);
		free(w_pchDir);
	}
	if (w_is_wait_kind(a_nKind))
		w_call(a_env, g_clsMgr, NULL, "Uim_ShowWait", "(I)V", w_nId);
	w_send(a_env, w_nId);
	return w_nId;
}

/* 广告显示三秒：定时器到时由 TimerHandler 关闭广告（有 a_play 时接着播放） */
static void w_show_fullad(JNIEnv *a_env, int a_nId, const char *a_pchPath, jobject a_play)
{
	IMYMEDIA_ADTIMER *w_timer = NULL;
	jobject           w_task, w_obj;
	int               i;

	w_call(a_env, g_clsMgr, NULL, "Uim_ShowAD_FullScreen", "(Ljava/lang/String;I)V", w_jstr(a_env, a_pchPath), 0);
	w_task = (*a_env)->NewObject(a_env, g_clsTimer, (*a_env)->GetMethodID(a_env, g_clsTimer, "<init>", "()V"));
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_SLOT && w_timer == NULL; i++)
		if (g_timers[i].m_nId == 0)
			w_timer = &g_timers[i];
	if (w_timer)
	{
		w_timer->m_nId = a_nId;
		w_timer->m_objTask = (*a_env)->NewGlobalRef(a_env, w_task);
		w_timer->m_objPlay = a_play ? (*a_env)->NewGlobalRef(a_env, a_play) : NULL;
	}
	pthread_mutex_unlock(&g_lock);
	if (w_timer == NULL)
		return;
	w_obj = w_call(a_env, g_clsApp, NULL, "CreateTimer", "(IILjava/lang/Object;)Ljava/util/Timer;", a_nId, AD_SHOW_MS, w_task).l;
	pthread_mutex_lock(&g_lock);
	if (w_timer->m_nId == a_nId)
		w_timer->m_objTimer = (*a_env)->NewGlobalRef(a_env, w_obj);
	pthread_mutex_unlock(&g_lock);
}

/* 停掉定时器；调用时不持锁，a_timer 已从表中取出 */
static void w_stop_timer(JNIEnv *a_env, IMYMEDIA_ADTIMER *a_timer)
{
	w_call(a_env, g_clsTimer, a_timer->m_objTask, "stopping", "()Z");
	if (a_timer->m_objTimer)
	{
		w_call(a_env, (*a_env)->GetObjectClass(a_env, a_timer->m_objTimer), a_timer->m_objTimer, "cancel", "()V");
		(*a_env)->DeleteGlobalRef(a_env, a_timer->m_objTimer);
	}
	(*a_env)->DeleteGlobalRef(a_env, a_timer->m_objTask);
}

/* 请求结束（完成或出错）；调用时不持锁 */
static void w_request_done(JNIEnv *a_env, int a_nId, int a_bOk)
{
	IMYMEDIA_SLOT  w_copy;
	IMYMEDIA_SLOT *w_slot;
	char          *w_pchPart = NULL, *w_pchBody = NULL;

	pthread_mutex_lock(&g_lock);
	w_slot = w_find_slot(a_nId);
	if (w_slot == NULL || w_slot->m_bFailed)
	{
		pthread_mutex_unlock(&g_lock);
		return;
	}
	if (w_slot->m_pFile)
	{
		fclose(w_slot->m_pFile);
		w_slot->m_pFile = NULL;
	}
	if (w_slot->m_pchPath)
		w_pchPart = w_part_path(w_slot->m_pchPath);
	else if (a_bOk)
	{
		w_pchBody = malloc(w_slot->m_nLen + 1);
		memcpy(w_pchBody, w_slot->m_pBuf ? (char *)w_slot->m_pBuf : "", w_slot->m_nLen);
		w_pchBody[w_slot->m_nLen] = 0;
	}
	w_copy = *w_slot;
	if (a_bOk || w_copy.m_nKind == REQ_FULLAD || w_copy.m_nKind == REQ_BOTTOMAD)
	{
		/* 槽里的内容交给 w_copy，槽本身释放 */
		memset(w_slot, 0, sizeof(*w_slot));
		free(w_copy.m_pBuf);
		if (w_copy.m_objHttp)
			(*a_env)->DeleteGlobalRef(a_env, w_copy.m_objHttp);
	}
	else
		w_slot->m_bFailed = 1;
	pthread_mutex_unlock(&g_lock);

	if (w_pchPart)
		w_fs(a_env, a_bOk ? "rename_file" : "delete_file", w_pchPart, a_bOk ? w_copy.m_pchPath : NULL);
	if (w_is_wait_kind(w_copy.m_nKind))
		w_call(a_env, g_clsMgr, NULL, "Uim_CancelShowWait", "()V");

	if (!a_bOk && (w_copy.m_nKind == REQ_FULLAD || w_copy.m_nKind == REQ_BOTTOMAD))
	{
		/* 广告取不到就不显示，节目照常播放 */
		if (w_copy.m_objPlay)
			w_start_player(a_env, w_copy.m_objPlay, a_nId);
	}
	else if (!a_bOk)
	{
		char *w_pchText = w_resstr(a_env, "login_status_nonetwork");
		w_ui_message(a_env, w_pchText, MESSAGE_TYPE_RETRYCANCEL, a_nId);
		free(w_pchText);
		free(w_pchPart);
		return;
	}
	else if (w_copy.m_nKind == REQ_MEDIA)
	{
		char *w_pchText = w_format("下载完成：%s", strrchr(w_copy.m_pchPath, '/') + 1);
		w_ui_message(a_env, w_pchText, MESSAGE_TYPE_OK, 0);
		free(w_pchText);
	}
	else if (w_copy.m_nKind == REQ_FULLAD)
		w_show_fullad(a_env, a_nId, w_copy.m_pchPath, w_copy.m_objPlay);
	else if (w_copy.m_nKind == REQ_BOTTOMAD)
		w_call(a_env, g_clsMgr, NULL, "Uim_ShowAD_Bottom", "(Ljava/lang/String;I)V", w_jstr(a_env, w_copy.m_pchPath), w_copy.m_nAdNum);
	else
	{
		w_ui_string(a_env, "Uim_ShowXmlPage", w_pchBody);
		if (w_copy.m_nKind == REQ_INDEX)
		{
			char *w_pchUrl = w_service_url(a_env, "main");
			w_request(a_env, REQ_MAIN, w_pchUrl, NULL, NULL, NULL);
			free(w_pchUrl);
		}
	}
	if (w_copy.m_objPlay)
		(*a_env)->DeleteGlobalRef(a_env, w_copy.m_objPlay);
	free(w_copy.m_pchUrl);
	free(w_copy.m_pchPost);
	free(w_copy.m_pchPath);
	free(w_pchPart);
	free(w_pchBody);
}

/* ---------- 事件 ---------- */

static int w_is_media_url(const char *a_pchUrl)
{
	const char *w_exts[] = { ".3gp", ".mp4", ".avi" };
	int         i, w_nLen = strlen(a_pchUrl);
	for (i = 0; i < 3; i++)
		if (w_nLen > 4 && strcasecmp(a_pchUrl + w_nLen - 4, w_exts[i]) == 0)
			return 1;
	return 0;
}

static void w_open_url(JNIEnv *a_env, jobject a_data)
{
	char *w_pchUrl = w_play_str(a_env, a_data, "m_PlayLookUrl");
	char *w_pchName = w_play_str(a_env, a_data, "m_OpenAddUrl");
	if (w_pchUrl == NULL)
		;
	else if (w_pchName == NULL)
		w_request(a_env, REQ_PAGE, w_pchUrl, NULL, NULL, NULL);
	else if (w_is_media_url(w_pchUrl))
	{
		char *w_pchDir = w_save_path(a_env);
		char *w_pchPath = w_format("%s%s%s", w_pchDir, w_pchName, w_pchUrl + strlen(w_pchUrl) - 4);
		w_request(a_env, REQ_MEDIA, w_pchUrl, NULL, w_pchPath, NULL);
		free(w_pchPath);
		free(w_pchDir);
	}
	else
		w_ui_string(a_env, "Uim_WapBrowser", w_pchUrl);
	free(w_pchUrl);
	free(w_pchName);
}

static void w_search(JNIEnv *a_env, jobject a_keyword)
{
	char          *w_pchKey = w_cstr(a_env, a_keyword);
	char          *w_pchUrl = w_service_url(a_env, "search");
	char          *w_pchPost = malloc(strlen(w_pchKey) * 3 + 4), *w_p = w_pchPost + 3;
	unsigned char *w_c;
	strcpy(w_pchPost, "kw=");
	for (w_c = (unsigned char *)w_pchKey; *w_c; w_c++)
	{
		if ((*w_c >= '0' && *w_c <= '9') || (*w_c >= 'A' && *w_c <= 'Z') || (*w_c >= 'a' && *w_c <= 'z'))
			*w_p++ = *w_c;
		else
			w_p += sprintf(w_p, "%%%02X", *w_c);
	}
	*w_p = 0;
	w_request(a_env, REQ_SEARCH, w_pchUrl, w_pchPost, NULL, NULL);
	free(w_pchKey);
	free(w_pchUrl);
	free(w_pchPost);
}

/* 取视频广告：a_play 非 NULL 时广告之后播放它 */
static void w_fetch_fullad(JNIEnv *a_env, const char *a_pchAdUrl, jobject a_play)
{
	char *w_pchDir = w_save_path(a_env);
	char *w_pchPath = w_format("%sfullad.gif", w_pchDir);
	if (w_request(a_env, REQ_FULLAD, a_pchAdUrl, NULL, w_pchPath, a_play) == 0 && a_play)
		w_start_player(a_env, a_play, 0);
	free(w_pchPath);
	free(w_pchDir);
}

static void w_video_open(JNIEnv *a_env, jobject a_map)
{
	jobject w_play = w_call(a_env, g_clsMgr, NULL, "Uim_GetPlayObject", "(Ljava/lang/Object;)Ljava/lang/Object;", a_map).l;
	char   *w_pchUrl = w_play ? w_play_str(a_env, w_play, "m_PlayLookUrl") : NULL;
	char   *w_pchAdUrl = w_play ? w_play_str(a_env, w_play, "m_PlayADUrl") : NULL;
	int     w_nAdPos = w_play ? w_play_int(a_env, w_play, "m_nAdPos") : 0;

	if (w_pchUrl == NULL)
		w_ui_message(a_env, "该节目暂时无法播放。", MESSAGE_TYPE_OK, 0);
	else if (w_pchAdUrl && w_nAdPos == 1)
		w_fetch_fullad(a_env, w_pchAdUrl, w_play);
	else
	{
		if (w_pchAdUrl && w_nAdPos == 2)
		{
			pthread_mutex_lock(&g_lock);
			if (g_objAfterAd)
				(*a_env)->DeleteGlobalRef(a_env, g_objAfterAd);
			g_objAfterAd = (*a_env)->NewGlobalRef(a_env, w_play);
			pthread_mutex_unlock(&g_lock);
		}
		w_start_player(a_env, w_play, 0);
	}
	free(w_pchUrl);
	free(w_pchAdUrl);
}

static void w_video_finished(JNIEnv *a_env)
{
	jobject w_play;
	pthread_mutex_lock(&g_lock);
	w_play = g_objAfterAd;
	g_objAfterAd = NULL;
	pthread_mutex_unlock(&g_lock);
	if (w_play)
	{
		char *w_pchAdUrl = w_play_str(a_env, w_play, "m_PlayADUrl");
		w_fetch_fullad(a_env, w_pchAdUrl, NULL);
		free(w_pchAdUrl);
		(*a_env)->DeleteGlobalRef(a_env, w_play);
	}
}

static void w_update_ad(JNIEnv *a_env)
{
	int i, w_bBusy = 0;
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_SLOT; i++)
		if (g_slots[i].m_nId && g_slots[i].m_nKind == REQ_BOTTOMAD)
			w_bBusy = 1;
	pthread_mutex_unlock(&g_lock);
	if (!w_bBusy)
	{
		char *w_pchDir = w_save_path(a_env);
		char *w_pchUrl = w_service_url(a_env, "ad");
		char *w_pchPath = w_format("%sad.gif", w_pchDir);
		w_request(a_env, REQ_BOTTOMAD, w_pchUrl, NULL, w_pchPath, NULL);
		free(w_pchDir);
		free(w_pchUrl);
		free(w_pchPath);
	}
}

/* 停掉请求：返回是否真的停下（已完成的请求停不下） */
static int w_stop_request(JNIEnv *a_env, int a_nId)
{
	IMYMEDIA_SLOT *w_slot;
	jobject        w_http = NULL;
	char          *w_pchPart = NULL;
	int            w_bStopped;

	pthread_mutex_lock(&g_lock);
	w_slot = w_find_slot(a_nId);
	if (w_slot && !w_slot->m_bFailed && w_slot->m_objHttp)
		w_http = (*a_env)->NewLocalRef(a_env, w_slot->m_objHttp);
	pthread_mutex_unlock(&g_lock);
	if (w_http == NULL)
		return 0;
	w_bStopped = w_call(a_env, g_clsHttp, w_http, "stopdownload", "()Z").z;
	pthread_mutex_lock(&g_lock);
	w_slot = w_find_slot(a_nId);
	if (w_bStopped && w_slot)
	{
		if (w_slot->m_pchPath)
			w_pchPart = w_part_path(w_slot->m_pchPath);
		w_free_slot(a_env, w_slot);
	}
	pthread_mutex_unlock(&g_lock);
	if (w_pchPart)
		w_fs(a_env, "delete_file", w_pchPart, NULL);
	free(w_pchPart);
	return w_bStopped;
}

static void w_msgbox_return(JNIEnv *a_env, int a_nId, int a_bYes)
{
	IMYMEDIA_SLOT *w_slot;
	int            w_nKind = 0;

	pthread_mutex_lock(&g_lock);
	w_slot = w_find_slot(a_nId);
	if (w_slot && w_slot->m_bFailed)
	{
		w_nKind = w_slot->m_nKind;
		if (!a_bYes)
			w_free_slot(a_env, w_slot);
	}
	pthread_mutex_unlock(&g_lock);
	if (w_nKind == 0)
		return;
	if (a_bYes)
	{
		if (w_is_wait_kind(w_nKind))
			w_call(a_env, g_clsMgr, NULL, "Uim_ShowWait", "(I)V", a_nId);
		w_send(a_env, a_nId);
	}
	else if (w_nKind == REQ_INDEX || w_nKind == REQ_MAIN)
		w_call(a_env, g_clsMgr, NULL, "application_exit", "()V");
}

static void w_exit_app(JNIEnv *a_env)
{
	IMYMEDIA_ADTIMER w_timer;
	int              i, w_ids[MAX_SLOT];

	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_SLOT; i++)
		w_ids[i] = g_slots[i].m_nId;
	pthread_mutex_unlock(&g_lock);
	for (i = 0; i < MAX_SLOT; i++)
		w_stop_request(a_env, w_ids[i]);
	for (i = 0; i < MAX_SLOT; i++)
	{
		pthread_mutex_lock(&g_lock);
		w_timer = g_timers[i];
		memset(&g_timers[i], 0, sizeof(g_timers[i]));
		pthread_mutex_unlock(&g_lock);
		if (w_timer.m_nId)
		{
			w_stop_timer(a_env, &w_timer);
			if (w_timer.m_objPlay)
				(*a_env)->DeleteGlobalRef(a_env, w_timer.m_objPlay);
		}
	}
	w_call(a_env, g_clsMgr, NULL, "Uim_Free", "()V");
	w_call(a_env, g_clsMgr, NULL, "application_exit", "()V");
}

/* ---------- JNI 入口 ---------- */

JNIEXPORT void JNICALL Java_cn_ALLERO_IMYMEDIA_Start(JNIEnv *a_env, jclass a_cls)
{
	char *w_pchDir, *w_pchMark, *w_pchImei, *w_pchImsi, *w_pchPath, *w_pchUrl;
	int   w_nWidth, w_nHeight;

	w_init(a_env);
	w_pchDir = w_save_path(a_env);
	w_pchMark = w_format("%simymedia.reg", w_pchDir);
	w_pchImei = w_cstr(a_env, w_call(a_env, g_clsMgr, NULL, "Uim_GetIMEI", "()Ljava/lang/String;").l);
	w_pchImsi = w_cstr(a_env, w_call(a_env, g_clsMgr, NULL, "Uim_GetIMSI", "()Ljava/lang/String;").l);
	if (w_pchImei == NULL)
		w_pchImei = strdup("");
	if (w_pchImsi == NULL)
		w_pchImsi = strdup("");

	/* 第一次启动：注册短信，建目录，写注册标记 */
	if (!w_call(a_env, g_clsFs, NULL, "is_file_exist", "(Ljava/lang/String;)Z", w_jstr(a_env, w_pchMark)).z)
	{
		char *w_pchSms = w_resstr(a_env, "sms_service");
		char *w_pchText = w_format("IMYMEDIA %s", w_pchImsi);
		FILE *w_pFile;
		w_call(a_env, g_clsMgr, NULL, "Uim_ShowLogin", "(II)V", 1, 0);
		w_call(a_env, g_clsSms, NULL, "send_sms", "(Ljava/lang/String;Ljava/lang/String;)V", w_jstr(a_env, w_pchSms), w_jstr(a_env, w_pchText));
		w_fs(a_env, "create_dir", w_pchDir, NULL);
		w_pFile = fopen(w_pchMark, "w");
		if (w_pFile)
		{
			fputs(w_pchImsi, w_pFile);
			fclose(w_pFile);
		}
		free(w_pchSms);
		free(w_pchText);
	}

	w_nWidth = w_call(a_env, g_clsMgr, NULL, "Uim_get_screenwidth", "()I").i;
	w_nHeight = w_call(a_env, g_clsMgr, NULL, "Uim_get_screenheight", "()I").i;
	w_pchPath = w_format("index?imei=%s&imsi=%s&w=%d&h=%d", w_pchImei, w_pchImsi, w_nWidth, w_nHeight);
	w_pchUrl = w_service_url(a_env, w_pchPath);
	w_request(a_env, REQ_INDEX, w_pchUrl, NULL, NULL, NULL);
	free(w_pchDir);
	free(w_pchMark);
	free(w_pchPath);
	free(w_pchImei);
	free(w_pchImsi);
	free(w_pchUrl);
}

JNIEXPORT void JNICALL Java_cn_ALLERO_IMYMEDIA_AppNotification(JNIEnv *a_env, jclass a_cls, jint a_nAction, jint a_nParam1, jint a_nParam2, jobject a_data)
{
	w_init(a_env);
	switch (a_nAction)
	{
	case SERVICE_EVENT_OPENURL:
		if (a_data)
			w_open_url(a_env, a_data);
		break;
	case SERVICE_EVENT_SEARCH:
		if (a_data)
			w_search(a_env, a_data);
		break;
	case SERVICE_EVENT_VIDEO_OPEN:
		if (a_data)
			w_video_open(a_env, a_data);
		break;
	case SERVICE_EVENT_VIDEO_FINISHED:
		w_video_finished(a_env);
		break;
	case SERVICE_EVENT_UPDATE_AD:
		w_update_ad(a_env);
		break;
	case SERVICE_EVENT_TOUCH_BOTTOMAD:
	{
		char *w_pchPath = w_format("adlink?n=%d", a_nParam1);
		char *w_pchUrl = w_service_url(a_env, w_pchPath);
		w_ui_string(a_env, "Uim_WapBrowser", w_pchUrl);
		free(w_pchPath);
		free(w_pchUrl);
		break;
	}
	case SERVICE_EVENT_WAITING_CANCEL:
		w_stop_request(a_env, a_nParam1);
		break;
	case SERVICE_EVENT_MSGBOX_RETURN:
		w_msgbox_return(a_env, a_nParam1, a_nParam2 == 1);
		break;
	case SERVICE_EVENT_EXITAPP:
		w_exit_app(a_env);
		break;
	default:
		break;
	}
}

JNIEXPORT void JNICALL Java_cn_ALLERO_IMYMEDIA_TimerHandler(JNIEnv *a_env, jclass a_cls, jint a_nTimerId)
{
	IMYMEDIA_ADTIMER w_timer;
	int              i;

	w_init(a_env);
	memset(&w_timer, 0, sizeof(w_timer));
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_SLOT; i++)
		if (g_timers[i].m_nId == a_nTimerId && g_timers[i].m_objTimer)
		{
			w_timer = g_timers[i];
			memset(&g_timers[i], 0, sizeof(g_timers[i]));
		}
	pthread_mutex_unlock(&g_lock);
	if (w_timer.m_nId == 0)
		return;
	w_stop_timer(a_env, &w_timer);
	w_call(a_env, g_clsMgr, NULL, "Uim_CancelAD_FullScreen", "()V");
	if (w_timer.m_objPlay)
	{
		w_start_player(a_env, w_timer.m_objPlay, a_nTimerId);
		(*a_env)->DeleteGlobalRef(a_env, w_timer.m_objPlay);
	}
}

JNIEXPORT void JNICALL Java_cn_ALLERO_IMYMEDIA_NetworkHandler(JNIEnv *a_env, jclass a_cls, jint a_nCmdId, jint a_nType, jint a_nUiAction, jint a_nParam, jbyteArray a_data)
{
	IMYMEDIA_SLOT *w_slot;
	char          *w_pchInfo = NULL;

	w_init(a_env);
	if (a_nType == HTTP_COMPLETE || a_nType == HTTP_ERROR)
	{
		w_request_done(a_env, a_nCmdId, a_nType == HTTP_COMPLETE);
		return;
	}
	pthread_mutex_lock(&g_lock);
	w_slot = w_find_slot(a_nCmdId);
	if (w_slot == NULL || w_slot->m_bFailed)
		;
	else if (a_nType == HTTP_GETHEADER && a_nUiAction == HTTP_HEADER_CONTENT_LOCATION && a_data)
	{
		/* 底部广告的序号在 Content-Location 的 n= 里 */
		char  w_header[256];
		char *w_pchNum;
		int   w_nLen = a_nParam < 255 ? a_nParam : 255;
		(*a_env)->GetByteArrayRegion(a_env, a_data, 0, w_nLen, (jbyte *)w_header);
		w_header[w_nLen] = 0;
		w_pchNum = strstr(w_header, "n=");
		if (w_pchNum)
			w_slot->m_nAdNum = atoi(w_pchNum + 2);
	}
	else if (a_nType == HTTP_GETLENGTH)
		w_slot->m_nSize = a_nParam;
	else if (a_nType == HTTP_DOWNLOADING && a_data && a_nParam > 0)
	{
		if (w_slot->m_nLen + a_nParam > w_slot->m_nCap)
		{
			w_slot->m_nCap = (w_slot->m_nLen + a_nParam) * 2;
			w_slot->m_pBuf = realloc(w_slot->m_pBuf, w_slot->m_nCap);
		}
		(*a_env)->GetByteArrayRegion(a_env, a_data, 0, a_nParam, (jbyte *)w_slot->m_pBuf + w_slot->m_nLen);
		if (w_slot->m_pFile)
			fwrite(w_slot->m_pBuf + w_slot->m_nLen, 1, a_nParam, w_slot->m_pFile);
		else
			w_slot->m_nLen += a_nParam;
		if (w_slot->m_nKind == REQ_MEDIA && w_slot->m_nSize > 0)
		{
			int w_nPercent;
			w_slot->m_nReceived += a_nParam;
			w_nPercent = (int)(w_slot->m_nReceived * 100LL / w_slot->m_nSize);
			if (w_nPercent != w_slot->m_nPercent)
			{
				w_slot->m_nPercent = w_nPercent;
				w_pchInfo = w_format("正在下载，已完成 %d%%", w_nPercent);
			}
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (w_pchInfo)
	{
		w_ui_string(a_env, "Uim_SetWaitInfo", w_pchInfo);
		free(w_pchInfo);
	}
}
