// Stand-in for the Facebook SDK's gaming context contents.
package com.facebook.gamingservices.model

class ContextChooseContent private constructor(val filters: List<String>, val minSize: Int?, val maxSize: Int?) {
    class Builder {
        private var filters: List<String> = emptyList()
        private var minSize: Int? = null
        private var maxSize: Int? = null
        fun setFilters(filters: List<String>) = apply { this.filters = filters }
        fun setMinSize(minSize: Int) = apply { this.minSize = minSize }
        fun setMaxSize(maxSize: Int) = apply { this.maxSize = maxSize }
        fun build() = ContextChooseContent(filters, minSize, maxSize)
    }
}

class ContextCreateContent private constructor(val suggestedPlayerID: String?) {
    class Builder {
        private var suggestedPlayerID: String? = null
        fun setSuggestedPlayerID(suggestedPlayerID: String?) = apply { this.suggestedPlayerID = suggestedPlayerID }
        fun build() = ContextCreateContent(suggestedPlayerID)
    }
}
