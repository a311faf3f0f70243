package com.rallavex.bcs.db.engine.model.query;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

import java.net.URI;

public class SupportCancelQueryId extends QueryId {

	private final CancelHandler cancelHandler;

	/**
	 * A cancellable query needs a handler whose connection is alive when it is built; otherwise it
	 * throws ILLEGAL_ARGUMENT.
	 */
	public SupportCancelQueryId(String value, URI firstUri, CancelHandler cancelHandler) {
		super(value, firstUri);
		if (null == cancelHandler) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// Availability is checked only here, so the handler can become unavailable later.
		if (!cancelHandler.isAvailable()) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		this.cancelHandler = cancelHandler;
	}

	public CancelHandler getCancelHandler() {
		return cancelHandler;
	}

	/**
	 * 查询取消处理器
	 */
	public abstract static class CancelHandler {

		/**
		 * 是否已经设置过 cancel 了
		 * @param queryId 查询ID
		 * @return 是否已经设置过
		 */
		public abstract boolean isSetCancel(QueryId queryId);

		/**
		 * 设置执行中的查询为 cancel 状态
		 * @param queryId 查询ID
		 * @return cancel 是否设置成功
		 */
		public abstract boolean setCancel(QueryId queryId);

		/**
		 * 连接现在是不是活的
		 * @return true 为活着，否则不是活的
		 */
		public abstract boolean isAvailable();

	}

}
