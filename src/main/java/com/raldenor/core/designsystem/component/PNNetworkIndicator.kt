/*
 * Draws a network-status badge in two sizes from a connection type and a quality level. Both
 * composables map quality to a status color, choosing theme-local or fixed colors by testing the
 * background luminance. They share two private helpers, one for the icon and one for the text
 * label. The full indicator tints its icon with that color, pulses it for FAIR, adds a colored
 * shadow and can show the label. The compact form shows a colored dot beside a neutral icon.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SignalCellular4Bar
import androidx.compose.material.icons.filled.SignalCellularConnectedNoInternet0Bar
import androidx.compose.material.icons.filled.SignalCellularOff
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.GreenGlow
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNError
import com.raldenor.core.designsystem.theme.PNGrayDisabled
import com.raldenor.core.designsystem.theme.PNSuccess
import com.raldenor.core.designsystem.theme.PNSuccessDark
import com.raldenor.core.designsystem.theme.PNWarning

/**
 * RaldeNor Network Indicator Component
 * Displays network status with type and quality indicator.
 * The icon tint pulses for "Fair" network quality
 * to signal marginal connection stability.
 */
@Composable
fun PNNetworkIndicator(
    networkType: NetworkTypeDisplay,
    qualityLevel: NetworkQualityLevel,
    showLabel: Boolean = false,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Use shared theme-aware colors
    val colors = LocalPNRedesignColors.current
    
    // The transition runs on every composition, whatever the quality, but only the FAIR branch
    // below reads its value. Reverse mode swings alpha from 0.4 to 1.0 and back, so one full pulse
    // lasts about 2000 ms.
    val infiniteTransition = rememberInfiniteTransition(label = "network_pulse")
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    // Detect dark theme from the background luminance
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    
    // Get status colors based on theme
    val successColor = if (isDarkTheme) PNSuccessDark else PNSuccess
    // In dark theme, warning and error come from the redesign composition local, and in light
    // theme from fixed constants. Success uses fixed constants in both themes.
    val warningColor = if (isDarkTheme) colors.warning else PNWarning
    val errorColor = if (isDarkTheme) colors.error else PNError

    // The when lists every quality level without an else, so adding a NetworkQualityLevel value
    // makes this stop compiling until a color is chosen for it.
    val statusColor = when (qualityLevel) {
        NetworkQualityLevel.EXCELLENT, NetworkQualityLevel.GOOD -> successColor
        NetworkQualityLevel.FAIR -> warningColor
        NetworkQualityLevel.POOR -> errorColor
        NetworkQualityLevel.DISCONNECTED -> PNGrayDisabled
    }
    
    // Get glow color based on status
    val glowColor = when (qualityLevel) {
        // Shadow tint for each quality. Dark theme uses stronger literal ARGB values than light
        // theme, except for success, which uses a theme constant in dark mode. DISCONNECTED gets
        // no visible glow.
        NetworkQualityLevel.EXCELLENT, NetworkQualityLevel.GOOD -> 
            if (isDarkTheme) GreenGlow else Color(0x2000C853)
        NetworkQualityLevel.FAIR -> 
            Color(if (isDarkTheme) 0x40FFD600 else 0x20FFAB00)
        NetworkQualityLevel.POOR -> 
            Color(if (isDarkTheme) 0x40FF4057 else 0x20FF1744)
        NetworkQualityLevel.DISCONNECTED -> Color.Transparent
    }

    // The label also serves as the icon's content description, so screen readers get the same text
    // whether or not showLabel is true.
    val icon = getNetworkIcon(networkType, qualityLevel)
    val label = getNetworkLabel(networkType, qualityLevel)

    // Tween-animated color transitions; Fair quality pulses the tint
    val animatedColor by animateColorAsState(
        targetValue = if (qualityLevel == NetworkQualityLevel.FAIR) 
            statusColor.copy(alpha = pulseAlpha) 
        else statusColor,
        animationSpec = tween(300),
        label = "networkColor"
    )

    // Clickable is added after the caller's modifier chain. With a null onClick, no click handling
    // or click semantics are added.
    val clickModifier = if (onClick != null) {
        modifier.then(Modifier.clickable(onClick = onClick))
    } else {
        modifier
    }

    // 6 dp separates the glowing icon from the optional label.
    Row(
        modifier = clickModifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Container with subtle glow
        Box(
            modifier = Modifier
                .shadow(
                    elevation = if (qualityLevel != NetworkQualityLevel.DISCONNECTED) 4.dp else 0.dp,
                    shape = CircleShape,
                    ambientColor = glowColor,
                    spotColor = glowColor
                ),
            contentAlignment = Alignment.Center
        ) {
            // Icon
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(20.dp),
                tint = animatedColor
            )
        }

        // Optional label with connection quality
        if (showLabel) {
            // The label stays in the onSurface color and does not follow the status color or the
            // pulse.
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * RaldeNor Network Indicator Component (Compact)
 * Status dot plus network icon, suitable for inline placement
 * and tighter UI spaces.
 */
@Composable
fun PNNetworkIndicatorCompact(
    networkType: NetworkTypeDisplay,
    qualityLevel: NetworkQualityLevel,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Use shared theme-aware colors
    val colors = LocalPNRedesignColors.current
    
    // Same luminance test as the full indicator. A background luminance below 0.5 counts as dark,
    // so a mid-gray background at about 0.45 picks the dark palette.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    
    // Get status colors based on theme
    val successColor = if (isDarkTheme) PNSuccessDark else PNSuccess
    val warningColor = if (isDarkTheme) colors.warning else PNWarning
    val errorColor = if (isDarkTheme) colors.error else PNError
    
    val statusColor = when (qualityLevel) {
        NetworkQualityLevel.EXCELLENT, NetworkQualityLevel.GOOD -> successColor
        NetworkQualityLevel.FAIR -> warningColor
        NetworkQualityLevel.POOR -> errorColor
        NetworkQualityLevel.DISCONNECTED -> PNGrayDisabled
    }
    
    // Unlike the full indicator, this form builds no label. The icon below has a null content
    // description and a fixed 70% onSurface tint, so quality shows only through the dot color.
    val icon = getNetworkIcon(networkType, qualityLevel)
    
    // Click handling is the same as in the full indicator: it is appended to the caller's modifier
    // only when onClick is given.
    val clickModifier = if (onClick != null) {
        modifier.then(Modifier.clickable(onClick = onClick))
    } else {
        modifier
    }
    
    Row(
        modifier = clickModifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Small dot indicator
        Box(
            modifier = Modifier
                .size(8.dp)
                .background(color = statusColor, shape = CircleShape)
        )
        
        // Icon
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
        )
    }
}

/**
 * Get appropriate network icon based on type and quality
 */
private fun getNetworkIcon(
    type: NetworkTypeDisplay,
    quality: NetworkQualityLevel
): ImageVector {
    // The type is checked first. Only WIFI and MOBILE look at quality, and ETHERNET, UNKNOWN and
    // DISCONNECTED types return one icon whatever the quality.
    return when (type) {
        // For Wi-Fi, only DISCONNECTED changes the icon, so EXCELLENT through POOR all share the
        // same glyph and differ only by tint.
        NetworkTypeDisplay.WIFI -> when (quality) {
            NetworkQualityLevel.DISCONNECTED -> Icons.Filled.WifiOff
            else -> Icons.Filled.Wifi
        }
        // For mobile, FAIR uses the same icon as GOOD, POOR uses the no-internet glyph, and
        // DISCONNECTED uses the off glyph.
        NetworkTypeDisplay.MOBILE -> when (quality) {
            NetworkQualityLevel.EXCELLENT, NetworkQualityLevel.GOOD -> Icons.Filled.SignalCellular4Bar
            NetworkQualityLevel.FAIR -> Icons.Filled.SignalCellular4Bar
            NetworkQualityLevel.POOR -> Icons.Filled.SignalCellularConnectedNoInternet0Bar
            NetworkQualityLevel.DISCONNECTED -> Icons.Filled.SignalCellularOff
        }
        NetworkTypeDisplay.ETHERNET -> Icons.Filled.SignalCellular4Bar
        NetworkTypeDisplay.UNKNOWN, NetworkTypeDisplay.DISCONNECTED -> Icons.Filled.SignalCellularOff
    }
}

/**
 * Get human-readable label
 */
private fun getNetworkLabel(
    type: NetworkTypeDisplay,
    quality: NetworkQualityLevel
): String {
    // A DISCONNECTED quality returns "Offline" before the type is looked at, so every type,
    // including WIFI, gets the same label when quality is DISCONNECTED.
    if (quality == NetworkQualityLevel.DISCONNECTED) {
        return "Offline"
    }
    
    // This when is exhaustive over NetworkTypeDisplay, so a new type must get a label here too.
    val typeLabel = when (type) {
        NetworkTypeDisplay.WIFI -> "Wi-Fi"
        NetworkTypeDisplay.MOBILE -> "Mobile"
        NetworkTypeDisplay.ETHERNET -> "Ethernet"
        NetworkTypeDisplay.UNKNOWN -> "Unknown"
        NetworkTypeDisplay.DISCONNECTED -> "Offline"
    }
    
    val qualityLabel = when (quality) {
        NetworkQualityLevel.EXCELLENT -> "Excellent"
        NetworkQualityLevel.GOOD -> "Good"
        NetworkQualityLevel.FAIR -> "Fair"
        NetworkQualityLevel.POOR -> "Poor"
        NetworkQualityLevel.DISCONNECTED -> ""
    }
    
    // The type and quality are joined with a bullet, for example WIFI with GOOD gives "Wi-Fi •
    // Good" and MOBILE with POOR gives "Mobile • Poor".
    return if (qualityLabel.isNotEmpty()) {
        "$typeLabel • $qualityLabel"
    } else {
        typeLabel
    }
}
