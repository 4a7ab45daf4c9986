package com.cyvotix.validador.ui.screens.boarding

import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cyvotix.validador.R
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.utils.boarding.BoardingNoticeCenter
import com.cyvotix.validador.utils.boarding.PassengerPhotoLoader

import kotlinx.coroutines.flow.FlowCollector

/** Collector for boarding notices shown on the boarding screen. */
internal class BoardingNoticeCollector(
    private val content: View,
    private val waiting: View?,
    private val boarding: Boarding,
    private val photo: ImageView,
    private val name: TextView,
    private val text: TextView,
    private val root: View?,
    private val container: FrameLayout,
    private val adoptive: List<TextView>,
    private val originalColors: List<ColorStateList?>,
) : FlowCollector<BoardingNoticeCenter.BoardingNotice?> {
    override suspend fun emit(notice: BoardingNoticeCenter.BoardingNotice?) {
        // A null notice means nothing to show: the waiting view returns and theme surfaces go back
        // to their original colours.
        if (notice == null) {
            content.visibility = View.GONE
            waiting?.visibility = View.VISIBLE
            boarding.observeNoticesRestoreThemeSurfaces(root, container, adoptive, originalColors)
            return
        }
                    waiting?.visibility = View.GONE
                    content.visibility = View.VISIBLE
                    // Notices without a FeedbackPayload are plain text notices and take the
                    // neutral branch below.
                    val feedback = notice.payload as? Boarding.FeedbackPayload
                    if (feedback != null) {
                        val passenger = feedback.passenger
                        if (passenger != null) {
                            PassengerPhotoLoader.load(boarding, photo, passenger.photoUrl)
                            name.text = passenger.fullName
                        } else {
                            photo.setImageResource(R.drawable.icon_scanface)
                            name.text = "Desconhecido"
                        }
                        text.text = feedback.decision.statusLabel
                        val background = boarding.severityColor(feedback.decision.severity)
                        // The severity background goes on root when present, otherwise on the
                        // container.
                        if (root != null) root.setBackgroundColor(background) else container.setBackgroundColor(background)
                        val foreground = boarding.onFeedbackTextColor(feedback.decision.severity)
                        name.setTextColor(foreground)
                        text.setTextColor(foreground)
                        // Views in adoptive take the same foreground so they stay readable over
                        // the severity colour.
                        adoptive.forEach { it.setTextColor(foreground) }
                    } else {
                        // Restore first so colours left by an earlier feedback notice don't
                        // persist; the scrim background is applied after.
                        boarding.observeNoticesRestoreThemeSurfaces(root, container, adoptive, originalColors)
                        photo.setImageResource(R.drawable.evot_symbol)
                        name.text = ""
                        text.text = notice.text
                        name.setTextColor(ContextCompat.getColor(boarding, R.color.white))
                        text.setTextColor(ContextCompat.getColor(boarding, R.color.white))
                        container.setBackgroundColor(ContextCompat.getColor(boarding, R.color.status_bar_scrim))
                    }
    }
}
