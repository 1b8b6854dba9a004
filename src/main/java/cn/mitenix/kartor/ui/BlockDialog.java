package cn.mitenix.kartor.ui;

import android.content.Context;

import cn.obnotra.iov.app.R;

/**
 * 等待对话框，默认提示“加载中...”。与 cn.obnotra.iov.app.ui.BlockDialog 共用布局，提示文字的
 * 视图是 R.id.message：调用方可在 show 之前用 findViewById(R.id.message) 改写文字。
 */
public class BlockDialog extends cn.obnotra.iov.app.ui.BlockDialog {

	public BlockDialog(Context context) {
		super(context, context.getString(R.string.block_dialog_loading_message));
	}
}
