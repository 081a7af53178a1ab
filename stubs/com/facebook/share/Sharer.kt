// Stand-in for the Facebook SDK's Sharer.
package com.facebook.share

interface Sharer {
    class Result
}
