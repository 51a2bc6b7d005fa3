package app.immutable

import kotlin.collections.l_2

import kotlinx.coroutines.d1_2

import persistent.PersistentElementSet

import trie.TrieHashMap

class PersistentHashMapKeys(rootKey: Any?, rootValue: Any?, map: TrieHashMap) :
    l_2<Any?>(),
    PersistentElementSet<Any?> {

    val rootKey: Any? = rootKey
    val rootValue: Any? = rootValue
    val map: TrieHashMap = map;

    companion object {
        val EMPTY = PersistentHashMapKeys(d1_2.t, d1_2.t, TrieHashMap.EMPTY)
    }

    override val size: Int
        get() = this.map.entryCount

    override fun iterator(): Iterator<Any?> = KeysIterator(this.map, rootKey)

    override fun contains(element: Any?) = this.map.containsKey(element)
}
