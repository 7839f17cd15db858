/*
 * Contract for classes that build an expression-template EVO from an input EVO.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.workflow.engine.EVO;

public interface FillIF{

  public EVO getFill(EVO evoin) throws Exception;

}
