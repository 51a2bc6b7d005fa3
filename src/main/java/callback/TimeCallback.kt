package callback

// 总秒数的回调
typealias TimeCallback = (Int) -> Unit
