package items

import com.aldevex.chat.models.ChatMessage

/**
 * One recent chat message on a contact's card: [title] is the sent time, [subtitle] the
 * sender's name shown with [visibility], [detail] the message text.
 */
data class ContactItem(
    val title: String,
    val subtitle: String?,
    val visibility: Int,
    val detail: String?,
    val message: ChatMessage
)
