/** Real drawing for every test, so that all share one Robolectric sandbox (and one stand-in server) with the start run. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.app.lsnmall;

import org.robolectric.annotation.GraphicsMode;
