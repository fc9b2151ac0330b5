package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

/**
 * 
 * The WdrResponseCallback is used to handle onSuccess and onError events of
 * Webprinter Data Router operations.
 * 
 */
public interface WdrResponseCallback extends WdrCallback<WdrMessage<ResponseCommand>>{
	
}
