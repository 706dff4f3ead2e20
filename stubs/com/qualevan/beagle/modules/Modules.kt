// Stands in for the debug-menu library's (com.qualevan.beagle, not served by any registry) modules: each one
// is an entry of the debug menu and holds what the menu shows and the action it runs.
package com.qualevan.beagle.modules

import com.qualevan.beagle.common.configuration.Text
import com.qualevan.beagle.common.contracts.module.Module
import java.util.UUID

private fun randomId() = UUID.randomUUID().toString()

data class TextModule(
    val text: CharSequence,
    val type: Type = Type.NORMAL,
    val isEnabled: Boolean = true,
    override val id: String = randomId(),
    val onItemSelected: (() -> Unit)? = null,
) : Module<TextModule> {
    enum class Type { NORMAL, SECTION_HEADER, BUTTON }
}

data class SwitchModule(
    val text: CharSequence,
    val initialValue: Boolean = false,
    val isValuePersisted: Boolean = false,
    override val id: String = randomId(),
    val onValueChanged: (Boolean) -> Unit = {},
) : Module<SwitchModule>

data class TextInputModule(
    val text: (String) -> Text,
    val initialValue: String,
    val areRealTimeUpdatesEnabled: Boolean = true,
    override val id: String = randomId(),
    val onValueChanged: (String) -> Unit = {},
) : Module<TextInputModule>

data class LogListModule(
    val title: Text,
    val maxItemCount: Int = 10,
    override val id: String = randomId(),
) : Module<LogListModule>

data class PaddingModule(
    val size: Size = Size.MEDIUM,
    override val id: String = randomId(),
) : Module<PaddingModule> {
    enum class Size { SMALL, MEDIUM, LARGE }
}

data class HeaderModule(
    val title: CharSequence,
    val subtitle: CharSequence? = null,
    val text: CharSequence? = null,
    override val id: String = randomId(),
) : Module<HeaderModule>

data class KeyValueListModule(
    val title: CharSequence,
    val pairs: List<Pair<CharSequence, CharSequence>>,
    override val id: String = randomId(),
) : Module<KeyValueListModule>

class DividerModule(override val id: String = randomId()) : Module<DividerModule>

/**
 * These take only an id here, while the library's versions also take the texts and options they
 * show.
 */
class DeviceInfoModule(override val id: String = "deviceInfo") : Module<DeviceInfoModule>

class AppInfoButtonModule(override val id: String = "appInfoButton") : Module<AppInfoButtonModule>

class AnimationDurationSwitchModule(override val id: String = "animationDurationSwitch") : Module<AnimationDurationSwitchModule>

class KeylineOverlaySwitchModule(override val id: String = "keylineOverlaySwitch") : Module<KeylineOverlaySwitchModule>

class ScreenCaptureToolboxModule(override val id: String = "screenCaptureToolbox") : Module<ScreenCaptureToolboxModule>
