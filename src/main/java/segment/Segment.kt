package segment

/**
 * A collection of bytes in memory.
 *
 * Segments are linked in a circular doubly-linked list through [next] and [prev].
 * A segment can share its byte array with another segment, see [share].
 */
internal class Segment {
    /** The next byte of application data byte to read in this segment. */
    var pos: Int = 0

    /** The first byte of available data that is not yet written to. */
    var limit: Int = 0

    /** True if other segments or byte strings use the same byte array. */
    var shared: Boolean = false

    /** True if this segment owns the byte array and can append to it, extending [limit]. */
    var owner: Boolean = false

    internal val data: ByteArray

    /** Next segment in the circular linked list. Null if this segment is not in a list. */
    var next: Segment? = null

    /** Previous segment in the circular linked list. Null if this segment is not in a list. */
    var prev: Segment? = null

    // 1.初始化方法
    // 可作为新分配的数据结构的拥有者
    // 也可以由一个Segment的备份
    constructor() {
        // A fresh SIZE-byte array is owned by this segment alone.
        this.data = ByteArray(SIZE)
        this.owner = true
        this.shared = false
    }

    constructor(data: ByteArray, pos: Int, limit: Int, shared: Boolean) {
        this.data = data
        this.pos = pos
        this.limit = limit
        this.shared = shared
        // A segment wrapping a passed-in array never owns it, so it cannot be a writeTo sink.
        this.owner = false
    }

    // 把当前segment从环形链表中移除，返回它的下一个，链表中只有它自己时返回null
    fun pop(): Segment? {
        //监测，我要弹出的不能是自己--也就是说，长度大于一个
        val result = if (next !== this) next else null
        //---prev----->next
        prev!!.next = next
        //prev<-(this)next
        next!!.prev = prev
        //--------->null
        next = null
        //null<---------
        prev = null
        return result
    }


    // 1.append新的segment
    // 2.新的segment的next刚开始没有，所以是为了append新的segment而存在的，然后和链表中
    // 之前链相接
    fun push(segment: Segment) {
        // 新的segment的前一个segment是当前segment
        segment.prev = this
        // 新的segment的下一个segment是当前segment的下一个
        segment.next = next
        // 当前segment的下一个的前一个是新的segment
        next!!.prev = segment
        // 当前segment的下一个是新的segment
        next = segment
    }

    /**
     * 返回一个新的segment，它与当前segment共享同一个字节数组
     * 当前segment被标记为共享
     * */
    fun share(): Segment {
        // Once this is set, writeTo refuses to compact this array, because the segment returned
        // below reads the same bytes in place.
        shared = true
        // 新的segment不拥有数据，它的pos和limit在这个共享的数组中确定一片数据
        return Segment(/* data = */ data, /* pos = */ pos, /* limit = */ limit, /* shared = */ true)
    }

    /** Moves `byteCount` bytes from this segment to `sink`.
     * If `sink` has no room left at its end, its data is first moved to the start of its array.
     * */
    fun writeTo(sink: Segment, byteCount: Int) {
        // Only a segment that owns its array may be appended to. Copies made by share() always
        // have owner false.
        if (!sink.owner) throw IllegalStateException("only owner can write")
        // Compaction happens only when appending at limit would run past SIZE, so most writes skip
        // the copy.
        if (sink.limit + byteCount > SIZE) {
            // 1.自己是被共享的，不能修改
            if (sink.shared) throw IllegalArgumentException()
            // The sink's unread bytes plus byteCount must fit in one array even after compaction.
            // For example, pos 2000, limit 8000 and byteCount 1000 overflow at the end (9000 >
            // 8192), but 9000 - 2000 = 7000 fits once shifted.
            if (sink.limit + byteCount - sink.pos > SIZE) throw IllegalArgumentException()
            // 2.把sink中的数据移到数组最前面，腾出空间
            sink.data.copyInto(
                destination = sink.data,
                destinationOffset = 0,
                startIndex = sink.pos,
                endIndex = sink.limit
            )
            //3. 减去偏移量
            sink.limit -= sink.pos
            // After the shift the unread bytes sit at 0 until limit, so pos 2000 and limit 8000
            // become pos 0 and limit 6000.
            sink.pos = 0
        }
        //4.copy
        this.data.copyInto(
            destination = sink.data,
            destinationOffset = sink.limit,
            startIndex = this.pos,
            endIndex = this.pos + byteCount
        )
        //5. 更新偏移量
        sink.limit += byteCount
        this.pos += byteCount
    }

    companion object {
        /** The size of each segment's byte array. */
        const val SIZE = 8192
    }
}
