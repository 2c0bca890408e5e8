/*
 * Licensing checks the arguments of license requests and runs the work on a shared thread pool, so
 * each public method returns right away. There, a callable asks a LicenseEngine for licenses,
 * either for the given product ids or for all of them. It casts each result to GetjarLicense and
 * hands the list to the listener. The single-id and list requests go through the same task path.
 */
package com.beltetor.sdk.internal;

import com.beltetor.sdk.GetjarLicense;
import com.beltetor.sdk.OnGetjarLicensesReceivedListener;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.data.LicenseEngine;
import com.beltetor.sdk.data.LicenseInternal;
import com.beltetor.sdk.logging.Area;
import com.beltetor.sdk.logging.Logger;
import com.beltetor.sdk.utilities.SetExceptionFutureTask;
import com.beltetor.sdk.utilities.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Licensing {

	/**
	 * A null context is rejected before the LicenseEngine is built, so every task of this instance
	 * can rely on mLicenseEngine being set.
	 */
	public Licensing(CommContext theCommContext) {
		if (theCommContext == null)
			throw new IllegalArgumentException("'commContext' can not be NULL");

		this.mLicenseEngine = new LicenseEngine(theCommContext);
	}

	public void getLicense(String theProductId,
			OnGetjarLicensesReceivedListener theLicenseListener) {

		if (StringUtility.isNullOrEmpty(theProductId)) {
			throw new IllegalArgumentException(
					"'theProductId' cannot be NULL or empty");
		}

		if (theLicenseListener == null) {
			throw new IllegalArgumentException("licensingListener cannot be null");
		}

		Logger.i(Area.LICENSING.value() | Area.DEVELOPER_API.value(), String.format(Locale.US,
				"Licensing isUnmanagedProductLicensedAsync(%s, licensingListener) started",
				theProductId));
		
		// The single id is wrapped in a one-element list so the list overload's checks and task
		// path apply unchanged.
		List <String> productIds = new ArrayList<String>(1);
		productIds.add(theProductId);
		
		getLicenses(productIds, theLicenseListener);
	}

	public void getLicenses(
			OnGetjarLicensesReceivedListener theLicenseListener) {

		if (theLicenseListener == null) {
			throw new IllegalArgumentException("licensingListener cannot be null");
		}

		Logger.i(Area.LICENSING.value() | Area.DEVELOPER_API.value(), "Licensing getLicenses");
		
		// A null product list fetches all licenses
		SetExceptionFutureTask<ArrayList<GetjarLicense>> futureTask = new SetExceptionFutureTask<ArrayList<GetjarLicense>>(new GetLicensesCallable(null, theLicenseListener));
	
		// A null id list makes the callable call the engine's unfiltered getLicenses().
		Licensing._ExecutorService.execute(futureTask);
	}
	
	public void getLicenses(List <String> theProductIds,
			OnGetjarLicensesReceivedListener theLicenseListener) {

		// Rejecting an empty list here matters because the callable treats an empty list like null
		// and would fetch every license instead.
		if (theProductIds == null || theProductIds.size() <= 0)	{
			throw new IllegalArgumentException("theProductIds cannot be null or empty");
		}
		
		if (theLicenseListener == null) {
			throw new IllegalArgumentException("licensingListener cannot be null");
		}

		Logger.i(Area.LICENSING.value() | Area.DEVELOPER_API.value(), "Licensing getUnmanagedProductLicensesAsync(theProductIds, licensingListener) started");
		
		SetExceptionFutureTask<ArrayList<GetjarLicense>> futureTask = null;
		
		futureTask = new SetExceptionFutureTask<ArrayList<GetjarLicense>>(new GetLicensesCallable(theProductIds, theLicenseListener));
	
		// execute queues the task and returns, so the listener is called later on a pool thread,
		// not on the caller's thread.
		Licensing._ExecutorService.execute(futureTask);
	}

	// Private Members
	private LicenseEngine mLicenseEngine = null;

	/**
	 * The pool is static, so all Licensing instances share it; a cached pool adds threads as tasks
	 * arrive and reuses idle ones.
	 */
	private static final ExecutorService _ExecutorService = Executors.newCachedThreadPool();

	private class GetLicensesCallable implements Callable<ArrayList<GetjarLicense>> {
		private List<String> developerProductIDs;

		private OnGetjarLicensesReceivedListener licensingListener = null;
		
		public GetLicensesCallable(List<String> theProductIds, OnGetjarLicensesReceivedListener theLicenseListener) {
			if (theLicenseListener == null) {
				throw new IllegalArgumentException("licensingListener cannot be null");
			}
			
			this.developerProductIDs = theProductIds;
			this.licensingListener = theLicenseListener;
		}

		@Override
		public ArrayList<GetjarLicense> call() throws Exception {
			ArrayList<LicenseInternal> internalLicenses;
			// Null and empty lists both fall through to the unfiltered engine call.
			if (this.developerProductIDs != null && !this.developerProductIDs.isEmpty()){
				internalLicenses = Licensing.this.mLicenseEngine.getLicenses(this.developerProductIDs);
			}else{
				internalLicenses = Licensing.this.mLicenseEngine.getLicenses();
			}
			
			
			ArrayList<GetjarLicense> licenses = new ArrayList<GetjarLicense> (internalLicenses.size());
			for(LicenseInternal internalLicense : internalLicenses){
				// The cast needs each LicenseInternal to also be a GetjarLicense; otherwise a
				// ClassCastException leaves call() before the listener is reached.
				GetjarLicense getjarLicense = (GetjarLicense)internalLicense;
				licenses.add(getjarLicense);
			}
						
			if (this.licensingListener != null) {
				Logger.i(Area.LICENSING.value(), "Licensing GetUnmanagedProductLicensesCallback sending callback");
				// The listener receives 0 with the list, on the pool thread, before call() returns
				// that same list to the future task.
				this.licensingListener.onLicensesReceived(0, licenses);
			}
			return licenses;
		}
	}
}
