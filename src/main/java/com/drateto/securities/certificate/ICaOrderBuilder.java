/*
 * Hook that CAOrderBuilder.create defers to for every CA type once it is installed.
 */
package com.drateto.securities.certificate;

public interface ICaOrderBuilder {
    public ICAOrder create(ICACallBack.CAType caType);
}
