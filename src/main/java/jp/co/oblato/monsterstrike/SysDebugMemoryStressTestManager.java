/*
 * Keeps a lazily created shared instance, a five-phase state enum, and three native hooks that
 * allocate a chunk of a given size, release every chunk, or release a given percentage and return
 * a long.
 */
package jp.co.oblato.monsterstrike;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * デバッグ用のメモリ逼迫テストを管理するクラス.
 *
 * メモリの確保・解放はネイティブ側で行う.
 */
public class SysDebugMemoryStressTestManager {

	public static class MemoryRecord {
	}

	public static class MemoryAllocator {
	}

	public static enum State {
		IDLE,
		RUNNING,
		RELEASING,
		FINISHING,
		FINISHED;

		private State() {
		}
	}
	
	private static native boolean nativeAllocateChunk(long chunkSize);
	private static native void nativeReleaseAll();
	private static native long nativeReleasePercentage(float percent);

	/* シングルトン */
	public static SysDebugMemoryStressTestManager instance;

	public SysDebugMemoryStressTestManager() {
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
	}

	/**
	 * Synchronized on the class, so concurrent first calls build one instance, though the public
	 * field can still be assigned directly.
	 */
	synchronized public static SysDebugMemoryStressTestManager getInstance() {
		if (instance == null)
			instance = new SysDebugMemoryStressTestManager();
		return instance;
	}

	static class ThrowingTask extends TimerTask {

		@Override
		public final void run() {
			throw null;
		}
	}
}
