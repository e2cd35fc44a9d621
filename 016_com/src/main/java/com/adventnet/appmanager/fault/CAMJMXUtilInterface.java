package com.adventnet.appmanager.fault;

/**
 * This interface is used to invoke MBeans operations. We implement
 * this interface to perform operations on remote MBeans. The
 * implementers of this class will invoke the operation on the MBean
 * with the specified resourceId using the signature.
 */
public interface CAMJMXUtilInterface {
  /**
   * params and signature run in parallel: signature[i] is the type name of params[i].
   */
  Object invokeMBeansOperations(int resourceId,String mBeanName,String operationName,Object[] params,String[] signature) throws Exception;
}
