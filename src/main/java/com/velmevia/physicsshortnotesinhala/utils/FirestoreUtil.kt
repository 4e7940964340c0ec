/*
 * A singleton gathers the app's Firebase Auth, Firestore and Remote Config access in one place:
 * user documents, one-to-one chat rooms with their messages and counts, comment listeners for
 * questions and posts, and device tokens. Each listener turns a query snapshot into Groupie items
 * and passes the whole list to a callback, and the returned ListenerRegistration must be kept and
 * later given to removeListener. Most operations go through getCurrentUserDocRef, so they need a
 * signed-in user. A chat room is written under "rooms", and its id is mirrored in both users'
 * engagedChatChannels subcollections, each entry keyed by the other user's uid.
 */
package com.velmevia.physicsshortnotesinhala.utils

import android.content.Context
import android.util.Log
import com.velmevia.physicsshortnotesinhala.AppConstants
import com.velmevia.physicsshortnotesinhala.domains.Answer
import com.velmevia.physicsshortnotesinhala.model.ChatRoom
import com.velmevia.physicsshortnotesinhala.model.MessageType
import com.velmevia.physicsshortnotesinhala.model.TextMessage
import com.velmevia.physicsshortnotesinhala.model.User
import com.velmevia.physicsshortnotesinhala.recyclerview.CommentItem
import com.velmevia.physicsshortnotesinhala.recyclerview.PersonItem
import com.velmevia.physicsshortnotesinhala.recyclerview.TextMessageItem
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.xwray.groupie.kotlinandroidextensions.Item
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object FirestoreUtil {

    private val TAG = "FirestoreUtil"

    /**
     * Created on first access, and initializing chatChannelsCollectionRef already triggers that
     * when the object loads.
     */
    private val firestoreInstance: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }

    private const val USERS_COLLECTION_NAME = "users" //<---Make sure the name matches with db
    /**
     * Subcollection under each user document: its document ids are the other participants' uids,
     * and each holds a channelId field.
     */
    private const val ENGAGED_CHAT_CHANNELS_SUB_COLLECTION_NAME = "engagedChatChannels"

    const val POSTS_COLLECTION_NAME = "posts"

    const val QUESTIONS_COLLECTION_NAME = "questions"


    /**
     * Each room document carries userIds and msg_count fields and a "messages" subcollection.
     */
    private val chatChannelsCollectionRef = firestoreInstance.collection("rooms")

    /**
     * The same subcollection name holds answers to questions and comments on posts.
     */
    const val ANSWERS_SUB_COLLECTION_NAME = "comments"

    /**
     * These storage prefixes end with a slash, so appending a file name gives a path inside that
     * folder.
     */
    const val POST_STORAGE_NAME = "posts_uploads/"

    const val QNA_STORAGE_NAME = "qna_uploads/"
    const val QNA_ANSWERS_STORAGE_NAME = "qna_answers_uploads/"

    /**
     * Returns null when no one is signed in.
     */
    fun getCurrentUser() = FirebaseAuth.getInstance().currentUser

    /**
     * Built again from FirebaseFirestore.getInstance() on every access, and callers use ?. only
     * because the declared type is nullable.
     */
    private val usersCollectionReference: CollectionReference?
        get() = FirebaseFirestore.getInstance().collection(USERS_COLLECTION_NAME)

    /**
     * The !! throws NullPointerException when no user is signed in.
     */
    val userDocRef: DocumentReference get() = firestoreInstance
        .collection(USERS_COLLECTION_NAME)
        .document(getCurrentUser()?.uid!!)

    val postsCollectionReference: CollectionReference? get() {
        return FirebaseFirestore.getInstance().collection(POSTS_COLLECTION_NAME)
    }

    val questionsCollectionReference: CollectionReference? get() {
        return FirebaseFirestore.getInstance().collection(QUESTIONS_COLLECTION_NAME)
    }

    fun getQuestionsCollectionRef(): CollectionReference {
        return questionsCollectionRef
    }

    fun getPostsCollectionRef(): CollectionReference {
        return postsCollectionRef
    }

    /**
     * Resolves to "users/<uid>", and it throws before any request is made if no one is signed in.
     */
    private fun getCurrentUserDocRef() = firestoreInstance
        .document(
            "$USERS_COLLECTION_NAME/${FirebaseAuth.getInstance().currentUser?.uid
                ?: throw NullPointerException("UID is null.")}"
        )


    // adds the user document, replacing any existing one
    fun createUser(user: User): Task<Void?>? {
        // userID!! throws when the user has no id, and set() replaces every field of an existing
        // document.
        return usersCollectionReference?.document(user.userID!!)?.set(user)
    }

    // overwrites only the given fields rather than the entire document
    fun updateUser(user: User): Task<Void?>? {
        return usersCollectionReference?.document(user.userID!!)
            ?.set(user, SetOptions.merge())
    }

    // get a user
    fun getUser(uid: String?): Task<DocumentSnapshot>? {
        // The nullable uid is still forced with !!, so passing null throws instead of returning
        // null.
        return usersCollectionReference?.document(uid!!)?.get()
    }

    // delete a user
    fun deleteUser(uid: String): Task<Void>? {
        return usersCollectionReference?.document(uid)?.delete()
    }

    fun sendMessage(message: TextMessage, channelId: String) {
        chatChannelsCollectionRef.document(channelId)
            .collection("messages")
            .add(message)
    }

    /**
     * Merging changes only msg_count, keeps the room's userIds, and creates the document if it is
     * missing.
     */
    fun setMessageCount(count: Int, channelId: String) {
        val data = hashMapOf("msg_count" to count)
        chatChannelsCollectionRef.document(channelId)
            .set(data, SetOptions.merge())
    }

    // these functions return a ListenerRegistration which is a handle to remove it later when not being used
    fun addUsersListener(
        context: Context,
        onListen: (List<Item>) -> Unit
    ): ListenerRegistration {
        // The listener fires on every change to the users collection and rebuilds the full list
        // each time, leaving out the signed-in user.
        return firestoreInstance.collection(USERS_COLLECTION_NAME)
            .addSnapshotListener { querySnapshot, firestoreException ->
                if (firestoreException != null) {
                    Log.e("FIRESTORE", "Users listener error.", firestoreException)
                    return@addSnapshotListener
                }

                val items = mutableListOf<Item>()
                // When no exception is given, the snapshot is present, which the !! relies on.
                querySnapshot!!.documents.forEach {
                    if (it.id != getCurrentUser()?.uid)
                        items.add(PersonItem(it.toObject(User::class.java)!!, it.id, context))
                }
                onListen(items)
            }
    }

    // these functions return a ListenerRegistration which is a handle to remove it later when not being used
    fun addAdminUsersListener(
        context: Context,
        onListen: (List<Item>) -> Unit
    ): ListenerRegistration {
        // Only documents whose isAdmin field is boolean true match, and the signed-in user is
        // still excluded from the list.
        return firestoreInstance.collection(USERS_COLLECTION_NAME)
            .whereEqualTo("isAdmin", true)
            .addSnapshotListener { querySnapshot, firestoreException ->
                if (firestoreException != null) {
                    Log.e("FIRESTORE", "Users listener error.", firestoreException)
                    return@addSnapshotListener
                }

                val items = mutableListOf<Item>()
                querySnapshot!!.documents.forEach {
                    if (it.id != getCurrentUser()?.uid)
                        items.add(PersonItem(it.toObject(User::class.java)!!, it.id, context))
                }
                onListen(items)
            }
    }

    fun removeListener(registration: ListenerRegistration) =
        registration.remove()

    /**
     * Unlike the no-argument overload, this reads the user's Firestore document; on failure it
     * only logs, and onComplete is never called.
     */
    fun getCurrentUser(onComplete: (User) -> Unit) {
        getCurrentUserDocRef()
            .get()
            .addOnSuccessListener {
                // toObject returns null for a missing document, so !! throws in that case.
                onComplete(it.toObject(User::class.java)!!)
            }
            .addOnFailureListener {
                Log.d(TAG, it.localizedMessage)
            }
    }

    fun getOrCreateChatChannel(otherUserId: String,
                               onComplete: (channelId: String) -> Unit) {
        // Looks up the existing room through the current user's entry keyed by otherUserId.
        getCurrentUserDocRef().collection(ENGAGED_CHAT_CHANNELS_SUB_COLLECTION_NAME)
            .document(otherUserId).get().addOnSuccessListener {
                if(it.exists()) {
                    onComplete(it["channelId"] as String)
                    return@addOnSuccessListener
                }

                // If no entry exists, a new room is created and both users' index entries are
                // written to point at it.
                val currentUserId = FirebaseAuth.getInstance().currentUser!!.uid
                val newChannel = chatChannelsCollectionRef.document() //auto gen doc id
                newChannel.set(ChatRoom(mutableListOf(currentUserId, otherUserId)))

                // current user has this channel otherUser with this channel doc id
                getCurrentUserDocRef().collection(ENGAGED_CHAT_CHANNELS_SUB_COLLECTION_NAME)
                    .document(otherUserId).set(mapOf("channelId" to newChannel.id))

                // other user has this channel currentUser with this channel doc id
                firestoreInstance.collection(USERS_COLLECTION_NAME)
                    .document(otherUserId)
                    .collection(ENGAGED_CHAT_CHANNELS_SUB_COLLECTION_NAME)
                    .document(currentUserId)
                    .set(mapOf("channelId" to newChannel.id))

                // onComplete gets the id right after the three independent writes are issued,
                // without waiting for them to finish.
                onComplete(newChannel.id)
            }
    }

//    this is used to get the first channel which has both mine and friend's uid in the userIds field only for msg_count
    suspend fun getMsgCount(myUserId: String, personUid: String?):String {
         val querySnapshot =
             chatChannelsCollectionRef
             .whereArrayContains("userIds",myUserId).get().toSuspendable()
        return if(!querySnapshot.isEmpty){
            // Takes the first room in query order whose userIds also contains personUid.
            val channel= querySnapshot.documents.firstOrNull { ((it.data?.get("userIds") as List<String?>).contains(personUid)) }
            // Firestore returns whole numbers as Long, so the count is read as Long? and not Int.
            val count= channel?.get("msg_count") as Long?
            return if(count==null || count==0L) ""; else count.toString()
        } else "-";
    }

    /**
     * Suspends until the task completes and resumes exactly once: with the result, with
     * CancellationException if cancelled, or with the task's exception (a generic "Unknown" if it
     * has none).
     */
    suspend fun <T> Task<T>.toSuspendable(): T =
        suspendCoroutine { continuation ->
            addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    continuation.resume(task.result)
                } else if (task.isCanceled) {
                    continuation.resumeWithException(CancellationException())
                } else {
                    continuation.resumeWithException(task.exception ?: Exception("Unknown"))
                }
            }
        }

    // CHAT ACTIVITY LISTENER
    fun addChatMessagesListener(channelId: String,
                                context: Context, onListen: (List<Item>) -> Unit):
            ListenerRegistration {
        // Messages arrive sorted by time, oldest first, and the list is rebuilt on each change.
        return chatChannelsCollectionRef.document(channelId)
            .collection("messages")
            .orderBy("time")
            .addSnapshotListener { querySnapshot, firestoreException ->
                if (firestoreException != null) {
                    Log.e("FIRESTORE", "ChatMessagesListener error.", firestoreException)
                    return@addSnapshotListener
                }
                val items = mutableListOf<Item>()
                querySnapshot!!.documents.forEach {
                    // Only documents whose type field equals MessageType.TEXT become items, and
                    // any other type is skipped.
                    if ((it.get("type") == MessageType.TEXT))
                        items.add(TextMessageItem(it.toObject(TextMessage::class.java)!!, context))

                }
                onListen(items)
            }
    }


    /**
     * Every read re-applies the fetch interval setting without waiting for it and returns the
     * shared Firebase.remoteConfig instance.
     */
    val remoteConfig: FirebaseRemoteConfig
        get() = run {
            val remoteConfig = Firebase.remoteConfig
            val configSettings = remoteConfigSettings {
                minimumFetchIntervalInSeconds = AppConstants.REMOTE_CONFIG_MINIMUM_FETCH_INTERVAL_IN_SECONDS
            }
            remoteConfig.setConfigSettingsAsync(configSettings)
            remoteConfig
        }

    @JvmField val questionsCollectionRef = firestoreInstance.collection(QUESTIONS_COLLECTION_NAME)

    @JvmField val postsCollectionRef = firestoreInstance.collection(POSTS_COLLECTION_NAME)


    fun addCommentListener(documentId: String, context: Context,
                           onListen: (List<Item>) -> Unit): ListenerRegistration {
        // Answers come newest first by date.
        return questionsCollectionRef.document(documentId)
            .collection(ANSWERS_SUB_COLLECTION_NAME)
            .orderBy("date", Query.Direction.DESCENDING)
            .addSnapshotListener { querySnapshot, firestoreException ->
                if (firestoreException != null) {
                    Log.e(TAG, "commentListener error.", firestoreException)
                    return@addSnapshotListener
                }

                val items = mutableListOf<Item>()
                querySnapshot!!.documents.forEach {
                    val answer = it.toObject(Answer::class.java)!!
                    // Every item gets the same total, the snapshot's document count, so four
                    // answers give each CommentItem the value 4.
                    val totalAnswers = querySnapshot.documents.size
                    items.add(CommentItem(documentId, answer, totalAnswers, context))
                }
                onListen(items)
            }
    }

    fun addPostCommentListener(documentId: String, context: Context,
                               onListen: (List<Item>) -> Unit): ListenerRegistration {
        // Same as addCommentListener, but it reads the comments of a post document.
        return postsCollectionRef.document(documentId)
            .collection(ANSWERS_SUB_COLLECTION_NAME)
            .orderBy("date", Query.Direction.DESCENDING)
            .addSnapshotListener { querySnapshot, firestoreException ->
                if (firestoreException != null) {
                    Log.e(TAG, "commentListener error.", firestoreException)
                    return@addSnapshotListener
                }

                val items = mutableListOf<Item>()
                querySnapshot!!.documents.forEach {
                    val answer = it.toObject(Answer::class.java)!!
                    val totalAnswers = querySnapshot.documents.size
                    items.add(CommentItem(documentId, answer, totalAnswers, context))
                }
                onListen(items)
            }
    }

    /**
     * If the user document is missing, toObject returns null and the !! throws; the catch then
     * creates the document holding the given token, and in that case onComplete is not called.
     */
    fun getFCMRegistrationTokens(token: String, onComplete: (MutableList<String>) -> Unit) {
        getCurrentUserDocRef()
            .get()
            .addOnSuccessListener {
                try {
                    onComplete(it.toObject(User::class.java)!!.deviceTokens)
                } catch (e: NullPointerException) {
                    // create one if it didnt exists already
                    Log.d("MyFirebase", "Creating user in db since no data")
                    val deviceTokens = ArrayList<String>()
                    deviceTokens.add(token)
                    // The no-argument overload gives the FirebaseAuth user, whose fields seed the
                    // new document.
                    val currentUser = getCurrentUser()
                    // createUser overwrites any existing document with these fields.
                    createUser(
                        User(currentUser?.uid).also {
                            it.email = currentUser?.email
                            it.displayName = currentUser?.displayName
                            it.mobileNo = currentUser?.phoneNumber
                            it.deviceTokens.addAll(deviceTokens)
                        }
                    )
                }
            }.addOnFailureListener {
                Log.d("MyFirebase", it.message.toString())
            }
    }


    fun setFCMRegistrationTokens(registrationTokens: MutableList<String>) {
        Log.d("MyFirebase", "setFCMRegistrationTokens")
        // Replaces the whole deviceTokens array, and update() fails if the user document does not
        // exist yet.
        getCurrentUserDocRef().update(mapOf("deviceTokens" to registrationTokens))
    }


    /**
     * arrayRemove deletes every copy of the token and leaves the array unchanged if the token is
     * absent; the returned task lets the caller wait for it.
     */
    fun deleteDeviceToken(token: String): Task<Void> {
        return getCurrentUserDocRef()
            .update(
                "deviceTokens", FieldValue.arrayRemove(token)
            )
    }


}
