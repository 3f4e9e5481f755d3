/*
 * Stand-in for the native VPN engine (libandroidbridge, the IKEv2 daemon behind
 * org.mivenia.xspeed.logic.CharonVpnService's native methods), which cannot be had here.
 *
 * It does what the service needs from the engine, without IKE or any tunnelled traffic:
 * - initializeCharon keeps the BuilderAdapter and starts a fresh log file;
 * - initiate reads the settings text SettingsWriter wrote ("name=value" lines), resolves
 *   connection.server and opens a TCP connection to it on connection.port (500 by default).
 *   A name that does not resolve is reported as STATE_LOOKUP_ERROR, a gateway that does not
 *   answer as STATE_UNREACHABLE_ERROR. A gateway that answers gets the tunnel: an address,
 *   the default route and global.mtu on the BuilderAdapter, then establish(); a failure there
 *   is logged as "failed to build TUN device" and reported as STATE_GENERIC_ERROR, success as
 *   STATE_CHILD_SA_UP. Each outcome goes back through updateStatus(int), before initiate returns;
 * - deinitializeCharon closes the tunnel and lets go of the BuilderAdapter.
 * getS1/getS2 are called by nothing and are not provided.
 */
#include <jni.h>
#include <netdb.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define STATE_CHILD_SA_UP 1
#define STATE_LOOKUP_ERROR 5
#define STATE_UNREACHABLE_ERROR 6
#define STATE_GENERIC_ERROR 8

/* the virtual IP; a real gateway assigns one during IKE, which this stand-in has not */
#define VIRTUAL_IP "10.10.0.2"

static jobject builder;
static char logfile[1024];
static int tun_fd = -1;

static void log_line(const char *fmt, ...)
{
	FILE *f = fopen(logfile, "a");
	va_list args;

	if (f)
	{
		va_start(args, fmt);
		vfprintf(f, fmt, args);
		va_end(args);
		fputc('\n', f);
		fclose(f);
	}
}

static void update_status(JNIEnv *env, jobject service, int status)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, service), "updateStatus", "(I)V");
	(*env)->CallVoidMethod(env, service, m, status);
}

/* copies the value of "name=" from the settings text into buf, "" if it is not there */
static void setting(const char *settings, const char *name, char *buf, size_t len)
{
	size_t n = strlen(name);
	const char *p = settings;

	buf[0] = '\0';
	while (p && *p)
	{
		const char *end = strchr(p, '\n');
		if (strncmp(p, name, n) == 0 && p[n] == '=')
		{
			size_t l = (end ? (size_t)(end - p) : strlen(p)) - n - 1;
			if (l >= len)
			{
				l = len - 1;
			}
			memcpy(buf, p + n + 1, l);
			buf[l] = '\0';
			return;
		}
		p = end ? end + 1 : NULL;
	}
}

/* a Java exception from the builder fails the call, as in the engine: printed and cleared */
static int exception_occurred(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env))
	{
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

static jboolean call_builder(JNIEnv *env, const char *name, const char *sig, const char *address, int value)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, builder), name, sig);
	jboolean ok;

	if (address)
	{
		jstring s = (*env)->NewStringUTF(env, address);
		ok = (*env)->CallBooleanMethod(env, builder, m, s, value);
		(*env)->DeleteLocalRef(env, s);
	}
	else
	{
		ok = (*env)->CallBooleanMethod(env, builder, m, value);
	}
	return !exception_occurred(env) && ok;
}

JNIEXPORT jboolean JNICALL Java_org_mivenia_xspeed_logic_CharonVpnService_initializeCharon(
	JNIEnv *env, jobject this, jobject adapter, jstring jlogfile, jstring appdir,
	jboolean byod_supported, jboolean byod_required)
{
	const char *path = (*env)->GetStringUTFChars(env, jlogfile, NULL);
	FILE *f;

	snprintf(logfile, sizeof(logfile), "%s", path);
	(*env)->ReleaseStringUTFChars(env, jlogfile, path);
	f = fopen(logfile, "w");
	if (!f)
	{
		return JNI_FALSE;
	}
	fclose(f);
	builder = (*env)->NewGlobalRef(env, adapter);
	log_line("charon started");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_org_mivenia_xspeed_logic_CharonVpnService_initiate(
	JNIEnv *env, jobject this, jstring jsettings)
{
	const char *settings = (*env)->GetStringUTFChars(env, jsettings, NULL);
	char server[256], port[16], mtu[16];
	struct addrinfo hints, *res;
	struct timeval timeout = { 3, 0 };
	int sock, connected, fd;

	setting(settings, "connection.server", server, sizeof(server));
	setting(settings, "connection.port", port, sizeof(port));
	setting(settings, "global.mtu", mtu, sizeof(mtu));
	(*env)->ReleaseStringUTFChars(env, jsettings, settings);
	if (!port[0])
	{
		strcpy(port, "500");
	}
	log_line("initiating connection to %s:%s", server, port);

	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(server, port, &hints, &res) != 0)
	{
		log_line("unable to resolve %s", server);
		update_status(env, this, STATE_LOOKUP_ERROR);
		return;
	}
	sock = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
	setsockopt(sock, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof(timeout));
	connected = sock >= 0 && connect(sock, res->ai_addr, res->ai_addrlen) == 0;
	if (sock >= 0)
	{
		close(sock);
	}
	freeaddrinfo(res);
	if (!connected)
	{
		log_line("gateway %s:%s unreachable", server, port);
		update_status(env, this, STATE_UNREACHABLE_ERROR);
		return;
	}

	fd = -1;
	if (call_builder(env, "addAddress", "(Ljava/lang/String;I)Z", VIRTUAL_IP, 32) &&
		call_builder(env, "addRoute", "(Ljava/lang/String;I)Z", "0.0.0.0", 0) &&
		call_builder(env, "setMtu", "(I)Z", NULL, atoi(mtu)))
	{
		jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, builder), "establish", "()I");
		fd = (*env)->CallIntMethod(env, builder, m);
		if (exception_occurred(env))
		{
			fd = -1;
		}
	}
	if (fd < 0)
	{
		log_line("failed to build TUN device");
		update_status(env, this, STATE_GENERIC_ERROR);
		return;
	}
	tun_fd = fd;
	log_line("CHILD_SA established with %s:%s", server, port);
	update_status(env, this, STATE_CHILD_SA_UP);
}

JNIEXPORT void JNICALL Java_org_mivenia_xspeed_logic_CharonVpnService_deinitializeCharon(
	JNIEnv *env, jobject this)
{
	if (tun_fd >= 0)
	{
		close(tun_fd);
		tun_fd = -1;
	}
	if (builder)
	{
		(*env)->DeleteGlobalRef(env, builder);
		builder = NULL;
	}
	log_line("charon stopped");
}
