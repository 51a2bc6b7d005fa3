/*
 * Checks library classes with no activity around them: the constraint.solver anchors and
 * containers, PrefixLayout inside a TextInputLayout, and Segment. The anchor test follows one pair
 * of widgets through connect, margins under visibility 8 (View.GONE), disconnect, forced connect
 * and reset, and the rules test pins which anchor pairs may link. The container test covers
 * adding, copying and which linked widgets join a WidgetGroup per orientation, and the segment
 * test covers ring links, sharing, and writes that append or first compact.
 */
package online.minevo.subject1

import android.view.View
import android.view.ContextThemeWrapper
import android.widget.EditText
import androidx.appcompat.widget.TintTypedArray
import androidx.constraintlayout.core.widgets.ConstraintAnchor.Type
import com.google.android.material.textfield.TextInputLayout
import constraint.solver.ConstraintAnchorLink
import constraint.solver.ConstraintWidget
import constraint.solver.Guideline
import constraint.solver.HORIZONTAL
import constraint.solver.VERTICAL
import constraint.solver.WidgetContainer
import constraint.solver.WidgetGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import segment.Segment
import ui.prefix.PrefixLayout

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    /**
     * A lone anchor of the given type on a new widget unless one is passed; passing a Guideline
     * changes the rules checked below.
     */
    private fun anchor(type: Type, widget: ConstraintWidget = ConstraintWidget()) = ConstraintAnchorLink(widget, type)

    @Test
    fun anchorsConnectRegisterAndReset() {
        val a = ConstraintWidget()
        val b = ConstraintWidget()
        // 8 is the margin used while b is shown; 16 takes over once b's visibility is 8.
        assertTrue(a.left.connectTo(b.right, 8, 16, false))
        assertEquals(setOf(a.left), b.right.dependents)
        // b.right has a dependent, but that dependent's opposite side is not yet linked, so this
        // stays false until a.right connects.
        assertFalse(b.right.isConnectedToDependents())
        a.right.connect(ConstraintWidget().left, 0)
        assertTrue("a dependent's other side is connected", b.right.isConnectedToDependents())
        assertEquals(8, a.left.getResolvedMargin())
        b.visibility = 8
        assertEquals(16, a.left.getResolvedMargin())
        a.visibility = 8
        // Once a itself is gone the resolved margin is 0, whichever margin is set.
        assertEquals(0, a.left.getResolvedMargin())
        // The owner anchor is the opposite side of the same widget; CENTER has none.
        assertSame(a.right, a.left.getOwnerAnchor())
        assertSame(a.top, a.bottom.getOwnerAnchor())
        assertNull(anchor(Type.CENTER, a).getOwnerAnchor())

        // A null target disconnects and still returns true.
        assertTrue(a.left.connectTo(null, 0, 0, false))
        assertNull(a.left.target)
        assertNull("the target's dependents go when empty", b.right.dependents)
        // LEFT to TOP fails isConnectionAllowed; force true links them anyway.
        assertFalse("refused", a.left.connectTo(b.top, 0, 0, false))
        assertTrue("force skips the check", a.left.connectTo(b.top, 0, 0, true))
        a.left.setMargin(5)
        a.left.reset()
        assertEquals(0, a.left.getMargin())
        // The variable is created once; the second call keeps the same object.
        a.left.ensureSolverVariable()
        val variable = a.left.solverVariable
        a.left.ensureSolverVariable()
        assertSame(variable, a.left.solverVariable)
    }

    @Test
    fun connectionRules() {
        // In these cases, opposite horizontal sides may link, CENTER_X or CENTER_Y targets are
        // accepted only on a Guideline, BASELINE to BASELINE needs hasBaseline on both widgets,
        // and a null target is refused.
        assertTrue(anchor(Type.LEFT).isConnectionAllowed(anchor(Type.RIGHT)))
        assertFalse(anchor(Type.LEFT).isConnectionAllowed(anchor(Type.TOP)))
        assertFalse(anchor(Type.LEFT).isConnectionAllowed(anchor(Type.CENTER_X)))
        assertTrue(anchor(Type.LEFT).isConnectionAllowed(anchor(Type.CENTER_X, Guideline())))
        assertTrue(anchor(Type.BOTTOM).isConnectionAllowed(anchor(Type.CENTER_Y, Guideline())))
        assertFalse(anchor(Type.BASELINE).isConnectionAllowed(anchor(Type.BASELINE)))
        val withBaseline = ConstraintWidget().apply { hasBaseline = true }
        val other = ConstraintWidget().apply { hasBaseline = true }
        assertTrue(anchor(Type.BASELINE, withBaseline).isConnectionAllowed(anchor(Type.BASELINE, other)))
        // Without hasBaseline, BASELINE may still link to TOP but not to LEFT.
        assertTrue(anchor(Type.BASELINE).isConnectionAllowed(anchor(Type.TOP)))
        assertFalse(anchor(Type.BASELINE).isConnectionAllowed(anchor(Type.LEFT)))
        assertFalse(anchor(Type.CENTER).isConnectionAllowed(anchor(Type.BASELINE)))
        assertTrue(anchor(Type.CENTER).isConnectionAllowed(anchor(Type.LEFT)))
        assertFalse(anchor(Type.CENTER_X).isConnectionAllowed(anchor(Type.LEFT)))
        assertFalse(anchor(Type.LEFT).isConnectionAllowed(null))
    }

    @Test
    fun containerGrowsCopiesAndPutsDependentsInTheGroup() {
        val container = WidgetContainer()
        val children = List(5) { ConstraintWidget().apply { debugName = "w$it" } }
        // Adding the container to itself and adding null leave childCount unchanged; only the five
        // widgets count.
        container.add(container)
        container.add(null)
        children.forEach { container.add(it) }
        assertEquals(5, container.childCount)
        // children.size is the array's length, 8 here for 5 children, not the child count.
        assertEquals(8, container.children.size)

        val outside = ConstraintWidget()
        val below = ConstraintWidget()
        // outside links horizontally to child 0 and below vertically to child 1; neither is a
        // child.
        outside.left.connect(children[0].right, 0)
        below.top.connect(children[1].bottom, 0)
        val group = WidgetGroup()
        // HORIZONTAL puts all five children in the group, then outside through its horizontal
        // link; below's vertical link is ignored.
        container.addToSolver(HORIZONTAL, group, ArrayList())
        assertEquals(children + outside, group.widgets)
        val vertical = WidgetGroup()
        container.addToSolver(VERTICAL, vertical, ArrayList())
        // VERTICAL is the mirror case: below joins, outside does not.
        assertTrue(below in vertical.widgets && outside !in vertical.widgets)

        val copies = children.associateWith { ConstraintWidget() }
        val copy = WidgetContainer()
        // The map leaves out children[4], so the copy holds only the four mapped widgets, in the
        // original order.
        copy.copy(container, HashMap(copies.filterKeys { it != children[4] }))
        assertEquals(4, copy.childCount)
        assertEquals((0 until 4).map { copies[children[it]] }, (0 until 4).map { copy.children[it] })
    }

    private fun prefixLayout(vararg attributes: Pair<Int, String>): PrefixLayout {
        // TextInputLayout needs the app's theme on its context to be created.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Subject1)
        val inputLayout = TextInputLayout(context)
        // The 12 px start padding is what updatePadding copies to the prefix view.
        inputLayout.addView(EditText(context).apply { setPadding(12, 0, 0, 0) })
        val set = Robolectric.buildAttributeSet().apply { attributes.forEach { addAttribute(it.first, it.second) } }.build()
        // The array is recycled right after PrefixLayout is built, so the constructor must read
        // what it needs then and not keep the array.
        val typed = TintTypedArray.obtainStyledAttributes(context, set, com.google.android.material.R.styleable.TextInputLayout, 0, 0)
        return PrefixLayout(inputLayout, typed).also { typed.recycle() }
    }

    @Test
    fun prefixLayoutShowsPrefixAndStartIconByItsRules() {
        val plain = prefixLayout()
        // No prefix text and no start icon hide the whole layout.
        assertEquals(View.GONE, plain.visibility)

        val prefix = prefixLayout(R.attr.prefixText to "¥")
        assertEquals(View.VISIBLE, prefix.visibility)
        assertEquals("¥", prefix.prefixView.text.toString())
        assertEquals(View.GONE, prefix.startIconView.visibility)
        prefix.updatePadding()
        assertEquals("padding follows the edit text", 12, prefix.prefixView.paddingStart)
        // The flag alone changes nothing; updateVisibility applies it.
        prefix.isPrefixHidden = true
        prefix.updateVisibility()
        assertEquals(View.GONE, prefix.visibility)

        val icon = prefixLayout(R.attr.startIconDrawable to "@drawable/ic_tip", R.attr.startIconContentDescription to "图标")
        assertEquals(View.VISIBLE, icon.startIconView.visibility)
        assertEquals("图标", icon.startIconView.contentDescription)
        // With a start icon, the prefix view gets no start padding.
        assertEquals(0, icon.prefixView.paddingStart)
        // Spec 0 is UNSPECIFIED, so the icon measures to its own width; prefixWidth sums layout
        // padding, prefix padding, icon width and the icon's end margin.
        icon.measure(0, 0)
        val lp = icon.startIconView.layoutParams as android.view.ViewGroup.MarginLayoutParams
        assertEquals(icon.paddingStart + icon.prefixView.paddingStart + icon.startIconView.measuredWidth + lp.marginEnd, icon.prefixWidth)
        // Clearing the drawable hides the icon, drops its description and, with no prefix text
        // either, hides the layout.
        icon.setStartIconDrawable(null)
        assertEquals(View.GONE, icon.startIconView.visibility)
        assertNull(icon.startIconView.contentDescription)
        assertEquals(View.GONE, icon.visibility)
    }

    @Test
    fun segmentsKeepTheRingShareAndWriteWithinTheirArray() {
        // A segment linked to itself is a ring of one.
        val head = Segment().apply { next = this; prev = this }
        val second = Segment()
        head.push(second)
        assertSame(second, head.next)
        assertSame(head, second.next)
        // pop unlinks this segment and returns the one after it; popping the last one left returns
        // null.
        assertSame(head, second.pop())
        assertSame(head, head.next)
        assertNull(head.pop())

        val source = Segment().apply { limit = 300 }
        val shared = source.share()
        // share marks both sides shared, and only the copy loses ownership.
        assertTrue(source.shared && shared.shared && !shared.owner)
        // Writing into a segment that is not the owner throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { source.writeTo(shared, 1) }

        val sink = Segment().apply { pos = 2000; limit = 8000 }
        source.data[0] = 7
        // After 100 bytes the data still fits after limit: 2000 to 8100.
        source.writeTo(sink, 100)
        assertEquals("room at the end: appended", listOf(2000, 8100), listOf(sink.pos, sink.limit))
        // 200 more would pass the array's end, so the 6100 live bytes move to the front first,
        // giving 0 to 6300.
        source.writeTo(sink, 200)
        assertEquals("compacted first", listOf(0, 6300), listOf(sink.pos, sink.limit))
        // Source byte 0 landed at 8000 in the first write; compaction moved it 2000 down to 6000.
        assertEquals(7.toByte(), sink.data[6000])
        // Each write advances source.pos, 100 + 200 = 300.
        assertEquals(300, source.pos)
        val full = Segment().apply { limit = Segment.SIZE }
        // A full segment has no room even for one byte, so this throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { Segment().apply { limit = 10 }.writeTo(full, 1) }
    }
}
