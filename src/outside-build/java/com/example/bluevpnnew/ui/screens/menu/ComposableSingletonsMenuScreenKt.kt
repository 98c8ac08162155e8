/*
 * Holds ready-made composable lambdas for the menu screen: a back icon, an app icon and title,
 * several text labels, the texts for the dialog buttons, and a card with a loading spinner. Each
 * lambda is a `val` in an object, so every caller reads the same instance. The only state shared
 * between them is the three private colour fields, which are turned into `Color` values when the
 * UI is drawn. The restore card passes the spinner-row lambda as its `Card` content, so that
 * lambda's `ColumnScope` receiver must match what `Card` expects.
 */
@file:Suppress("ClassName")

package com.example.bluevpnnew.ui.screens.menu

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltafen.vpnmasterapp.R

object ComposableSingletonsMenuScreenKt {

    /**
     * Colours are kept as `Long` ARGB values and wrapped in `Color(...)` when used. For example,
     * 0xFF000000 is 255 × 2^24 = 4278190080: opaque black, used by the "GO" label.
     */
    @Suppress("ConstPropertyName")
    private val Color_0xFF000000: Long = 4278190080
    /**
     * 0xFF1E293B is 4278190080 + 0x1E293B (1976635), which gives 4280166715. The top byte is 0xFF,
     * so the card background is fully opaque.
     */
    private val Color_0xFF1E293B: Long = 4280166715
    /**
     * This accent is shared by the spinner, the "OK" label and the "Close" label, so changing it
     * recolours all three.
     */
    private val Color_0xFF00E678: Long = 4278249078

    /**
     * Back arrow icon.
     */
    @JvmField
    val lambda_111345576: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * Splash icon image.
     */
    @JvmField
    val lambda_1902310865: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.splash_icon),
            contentDescription = null,
            modifier = Modifier.size(64.dp)
        )
    }

    /**
     * App name title text.
     */
    @JvmField
    val lambda_2128959406: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.app_name),
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Button label - "Contact Support / Feedback"
     */
    @JvmField
    val lambda_299446459: @Composable RowScope.() -> Unit = {
        Text(text = "Contact Support / Feedback")
    }

    /**
     * Menu title text.
     */
    @JvmField
    val lambda_44914375: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.menu),
            color = Color.White
        )
    }

    /**
     * Dialog confirm button - "OK" label
     */
    @JvmField
    val lambda_687788948: @Composable RowScope.() -> Unit = {
        Text(
            text = "OK",
            color = Color(Color_0xFF00E678),
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Loading spinner row - "Restoring purchase..."
     */
    @JvmField
    val lambda_1243305195: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No progress value is passed, so the spinner is indeterminate and keeps turning until
            // the caller stops showing the card.
            CircularProgressIndicator(
                color = Color(Color_0xFF00E678),
                modifier = Modifier.size(32.dp)
            )

            // A fixed 16dp gap keeps the text clear of the 32dp spinner inside the 24dp-padded
            // row.
            Spacer(Modifier.width(16.dp))

            // White is set directly on the text, so it does not take the card's default content
            // colour.
            Text(
                text = "Restoring purchase...",
                color = Color.White
            )
        }
    }

    /**
     * "GO" label.
     */
    @JvmField
    val lambda_2135306585: @Composable () -> Unit = {
        Text(
            text = "GO",
            color = Color(Color_0xFF000000),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
        )
    }

    /**
     * Card holding the restoring-purchase spinner.
     */
    @JvmField
    val lambda_1897171655: @Composable () -> Unit = {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(Color_0xFF1E293B)
            ),
            content = lambda_1243305195
        )
    }

    /**
     * Restore button text - "Restore Purchase"
     */
    @JvmField
    val lambda_1996864115: @Composable () -> Unit = {
        Text(
            text = "Restore Purchase",
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Button label - "Privacy Policy"
     */
    @JvmField
    val lambda_188169542: @Composable RowScope.() -> Unit = {
        Text(
            text = "Privacy Policy",
            style = MaterialTheme.typography.labelMedium,
            color = Color.White.copy(alpha = 0.7f)
        )
    }

    /**
     * Dialog dismiss button - "Close" label
     */
    @JvmField
    val lambda_518645173: @Composable RowScope.() -> Unit = {
        Text(
            text = "Close",
            color = Color(Color_0xFF00E678),
            fontWeight = FontWeight.Bold
        )
    }
}
