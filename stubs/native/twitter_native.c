/*
 * Stand-in for the native game that hosts TwitterLib: implements its eight native callbacks, each
 * printing one line with its arguments to Java's System.out.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *line)
{
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
	jclass streamClass = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Appends a Java string (or "null") to buf, which holds size bytes. */
static void append(JNIEnv *env, char *buf, size_t size, jstring s)
{
	size_t used = strlen(buf);
	if (s == NULL)
	{
		snprintf(buf + used, size - used, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf + used, size - used, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_com_king_twitter_TwitterLib_onOpenSuccess(JNIEnv *env, jobject self, jlong ptr)
{
	char line[64];
	snprintf(line, sizeof line, "onOpenSuccess(%lld)", (long long)ptr);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_king_twitter_TwitterLib_onOpenFailed(JNIEnv *env, jobject self, jint code, jlong ptr)
{
	char line[64];
	snprintf(line, sizeof line, "onOpenFailed(%d, %lld)", (int)code, (long long)ptr);
	say(env, line);
}

/* Prints name(userId[, error], extra, ptr) for the message and compose callbacks. */
static void report(JNIEnv *env, const char *name, jstring userId, jstring error, const char *extra, jlong ptr)
{
	char line[1024];
	snprintf(line, sizeof line, "%s(", name);
	append(env, line, sizeof line, userId);
	if (error != NULL)
	{
		strncat(line, ", ", sizeof line - strlen(line) - 1);
		append(env, line, sizeof line, error);
	}
	size_t used = strlen(line);
	snprintf(line + used, sizeof line - used, "%s, %lld)", extra, (long long)ptr);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_king_twitter_TwitterLib_onPostDirectMessageSuccess(JNIEnv *env, jobject self, jstring userId, jlong ptr)
{
	report(env, "onPostDirectMessageSuccess", userId, NULL, "", ptr);
}

JNIEXPORT void JNICALL Java_com_king_twitter_TwitterLib_onPostDirectMessageFailed(JNIEnv *env, jobject self, jstring userId, jstring error, jlong ptr)
{
	report(env, "onPostDirectMessageFailed", userId, error, "", ptr);
}

JNIEXPORT void JNICALL Java_com_king_twitter_TwitterLib_onComposeTweetSuccess(JNIEnv *env, jobject self, jstring userId, jlong tweetId, jlong ptr)
{
	char extra[32];
	snprintf(extra, sizeof extra, ", %lld", (long long)tweetId);
	report(env, "onComposeTweetSuccess", userId, NULL, extra, ptr);
}

JNIEXPORT void JNICALL Java_com_king_twitter_TwitterLib_onComposeTweetFailed(JNIEnv *env, jobject self, jstring userId, jstring error, jint code, jlong ptr)
{
	char extra[32];
	snprintf(extra, sizeof extra, ", %d", (int)code);
	report(env, "onComposeTweetFailed", userId, error, extra, ptr);
}

/* Prints the count, then every user as {id, screen name, name, image url}. */
JNIEXPORT void JNICALL Java_com_king_twitter_TwitterLib_onLookupUsersSuccess(JNIEnv *env, jobject self, jobject usersData, jlong ptr)
{
	static const char *fields[] = {"id", "userName", "fullName", "imageUrl"};
	char line[8192];
	jclass usersClass = (*env)->GetObjectClass(env, usersData);
	jfieldID usersField = (*env)->GetFieldID(env, usersClass, "users", "[Lcom/king/twitter/TwitterLib$UserData;");
	jobjectArray users = (*env)->GetObjectField(env, usersData, usersField);
	jsize count = (*env)->GetArrayLength(env, users);
	snprintf(line, sizeof line, "onLookupUsersSuccess(%d users:", (int)count);
	for (jsize i = 0; i < count; i++)
	{
		jobject user = (*env)->GetObjectArrayElement(env, users, i);
		jclass userClass = (*env)->GetObjectClass(env, user);
		for (int f = 0; f < 4; f++)
		{
			jfieldID field = (*env)->GetFieldID(env, userClass, fields[f], "Ljava/lang/String;");
			strncat(line, f == 0 ? " {" : ", ", sizeof line - strlen(line) - 1);
			append(env, line, sizeof line, (jstring)(*env)->GetObjectField(env, user, field));
		}
		strncat(line, "}", sizeof line - strlen(line) - 1);
	}
	size_t used = strlen(line);
	snprintf(line + used, sizeof line - used, ", %lld)", (long long)ptr);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_king_twitter_TwitterLib_onLookupUsersFailed(JNIEnv *env, jobject self, jstring error, jlong ptr)
{
	char line[1024] = "onLookupUsersFailed(";
	append(env, line, sizeof line, error);
	size_t used = strlen(line);
	snprintf(line + used, sizeof line - used, ", %lld)", (long long)ptr);
	say(env, line);
}
