package com.aldevex.activities

/** The chat screens on tablets, where the main screen opens them beside its own panes. */
class ChatContainerTabletActivity : ChatContainerActivity()
