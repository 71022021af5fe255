/*
 * Lays out six square slots in a three-column grid and lets a long-pressed slot be dragged over
 * the others. The long-click handler marks the slot as dragged. From then on,
 * onInterceptTouchEvent takes the gesture, onTouchEvent moves the slot with the finger, and drop
 * puts the slot back and may swap it with the slot under the finger. The order of images drives
 * both the layout and the list given to the listener, so one swap both moves the pictures and
 * reports the new order.
 */
package com.quanedex.xiaozhuo.utils.widget.dragphoto

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.quanedex.framework.util.DensityUtil

/**
 * A grid of 6 picture slots (DragImageView) in 3 square columns. A long press picks a slot up
 * (when the listener allows it); it follows the finger and, dropped on another slot, the two
 * change places (when the listener allows it). The listener gets the slots in order once it is
 * set and after every exchange, and hears taps on a slot.
 */
class DragFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnDragLayoutListener {
        fun onImageClick(image: DragImageView)

        fun allowExchange(dragImage: DragImageView, exchangeImage: DragImageView): Boolean

        /** The slots in their current order. */
        fun onFinish(images: MutableList<DragImageView>)

        fun allowDrag(image: DragImageView): Boolean
    }

    /**
     * Index i is placed at column i % 3 and row i / 3.
     */
    private val images = ArrayList<DragImageView>()
    private var listener: OnDragLayoutListener? = null
    /**
     * This is non-null from an accepted long press until the drop. While it is set, touch events
     * are intercepted.
     */
    private var dragImage: DragImageView? = null
    /**
     * These hold the point of the last ACTION_DOWN. The dragged slot's offset is measured from
     * this point.
     */
    private var downX = 0f
    private var downY = 0f
    private val gap = DensityUtil.dip2px(context, 4)
    private var cellSize = 0

    init {
        repeat(COUNT) {
            val image = DragImageView(context)
            image.setOnClickListener { listener?.onImageClick(image) }
            image.setOnLongClickListener {
                // A missing listener, or a listener that returns false, starts no drag and leaves
                // the long click unconsumed.
                if (listener?.allowDrag(image) == true) {
                    dragImage = image
                    // bringToFront makes the lifted slot draw above the others while it moves.
                    image.bringToFront()
                    image.scaleX = 1.1f
                    image.scaleY = 1.1f
                    true
                } else {
                    false
                }
            }
            images.add(image)
            addView(image)
        }
    }

    fun setListener(listener: OnDragLayoutListener) {
        this.listener = listener
        // The listener gets the current order as soon as it is set.
        listener.onFinish(images)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // If width is 300 and gap is 12 px, cellSize is (300 - 24) / 3 = 92. With rows = (6 + 2) /
        // 3 = 2, the height is 2 * 92 + 12 = 196. The height spec is ignored.
        cellSize = (width - gap * (COLUMNS - 1)) / COLUMNS
        val rows = (COUNT + COLUMNS - 1) / COLUMNS
        val cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY)
        images.forEach { it.measure(cellSpec, cellSpec) }
        setMeasuredDimension(width, rows * cellSize + (rows - 1) * gap)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        images.forEachIndexed { i, image ->
            val l = (i % COLUMNS) * (cellSize + gap)
            val t = (i / COLUMNS) * (cellSize + gap)
            image.layout(l, t, l + cellSize, t + cellSize)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The down point is recorded even when no drag is active, because a long press can only
        // start within a gesture that this method already saw.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            downY = ev.y
        }
        val drag = dragImage
        // This path catches a release that comes before any move after the long press, while the
        // events are still going to the slot.
        if (drag != null && (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL)) {
            drop(drag, ev.x, ev.y)
            return true
        }
        // Once this returns true, the slot receives ACTION_CANCEL, and the rest of the gesture
        // comes to onTouchEvent.
        return dragImage != null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val drag = dragImage ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // The translation is the finger's offset from the down point, so the slot keeps
                // its position under the finger.
                drag.translationX = event.x - downX
                drag.translationY = event.y - downY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> drop(drag, event.x, event.y)
        }
        return true
    }

    private fun drop(drag: DragImageView, x: Float, y: Float) {
        dragImage = null
        drag.translationX = 0f
        drag.translationY = 0f
        drag.scaleX = 1f
        drag.scaleY = 1f
        // The drop point is tested against the slots' untranslated layout bounds. The dragged slot
        // itself is excluded, so dropping it on its own cell changes nothing.
        val target = images.firstOrNull {
            it != drag && x >= it.left && x < it.right && y >= it.top && y < it.bottom
        }
        // When there is no target or the exchange is refused, the slot just returns to its own
        // cell, because its translation and scale were already reset.
        if (target != null && listener?.allowExchange(drag, target) == true) {
            val from = images.indexOf(drag)
            val to = images.indexOf(target)
            images[from] = target
            images[to] = drag
            // After the two list entries swap, requestLayout lets onLayout move both slots to
            // their new cells.
            requestLayout()
            listener?.onFinish(images)
        }
    }

    companion object {
        private const val COUNT = 6
        private const val COLUMNS = 3
    }
}
