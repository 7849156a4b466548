/*
 * Stand-in for the native game that hosts TwitterLib: implements its eight native callbacks, each
 * printing one line with its arguments to Java's System.out.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define TEXT_SIZE 512
#define CALLBACK(name, ...) JNIEXPORT void JNICALL Java_com_king_twitter_TwitterLib_##name(JNIEnv *env, jobject self, __VA_ARGS__)

static void say(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Copies a Java string (or "null") into buf, which holds TEXT_SIZE bytes, and returns buf. */
static char *text(JNIEnv *env, jstring s, char *buf)
{
	if (s == NULL)
	{
		return strcpy(buf, "null");
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, TEXT_SIZE, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

CALLBACK(onOpenSuccess, jlong ptr)
{
	char line[64];
	snprintf(line, sizeof line, "onOpenSuccess(%lld)", (long long)ptr);
	say(env, line);
}

CALLBACK(onOpenFailed, jint code, jlong ptr)
{
	char line[64];
	snprintf(line, sizeof line, "onOpenFailed(%d, %lld)", (int)code, (long long)ptr);
	say(env, line);
}

CALLBACK(onPostDirectMessageSuccess, jstring userId, jlong ptr)
{
	char user[TEXT_SIZE], line[1024];
	snprintf(line, sizeof line, "onPostDirectMessageSuccess(%s, %lld)", text(env, userId, user), (long long)ptr);
	say(env, line);
}

CALLBACK(onPostDirectMessageFailed, jstring userId, jstring error, jlong ptr)
{
	char user[TEXT_SIZE], message[TEXT_SIZE], line[1100];
	snprintf(line, sizeof line, "onPostDirectMessageFailed(%s, %s, %lld)", text(env, userId, user), text(env, error, message), (long long)ptr);
	say(env, line);
}

CALLBACK(onComposeTweetSuccess, jstring userId, jlong tweetId, jlong ptr)
{
	char user[TEXT_SIZE], line[1024];
	snprintf(line, sizeof line, "onComposeTweetSuccess(%s, %lld, %lld)", text(env, userId, user), (long long)tweetId, (long long)ptr);
	say(env, line);
}

CALLBACK(onComposeTweetFailed, jstring userId, jstring error, jint code, jlong ptr)
{
	char user[TEXT_SIZE], message[TEXT_SIZE], line[1100];
	snprintf(line, sizeof line, "onComposeTweetFailed(%s, %s, %d, %lld)", text(env, userId, user), text(env, error, message), (int)code, (long long)ptr);
	say(env, line);
}

/* Prints the count, then every user as {id, screen name, name, image url}. */
CALLBACK(onLookupUsersSuccess, jobject usersData, jlong ptr)
{
	static const char *fields[] = {"id", "userName", "fullName", "imageUrl"};
	char line[8192], value[TEXT_SIZE];
	jfieldID usersField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, usersData), "users", "[Lcom/king/twitter/TwitterLib$UserData;");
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
			size_t used = strlen(line);
			snprintf(line + used, sizeof line - used, "%s%s%s", f == 0 ? " {" : ", ", text(env, (*env)->GetObjectField(env, user, field), value), f == 3 ? "}" : "");
		}
	}
	size_t used = strlen(line);
	snprintf(line + used, sizeof line - used, ", %lld)", (long long)ptr);
	say(env, line);
}

CALLBACK(onLookupUsersFailed, jstring error, jlong ptr)
{
	char message[TEXT_SIZE], line[1024];
	snprintf(line, sizeof line, "onLookupUsersFailed(%s, %lld)", text(env, error, message), (long long)ptr);
	say(env, line);
}
