/*
 * Holds the mortgage calculator's settings and math. Saved inputs live in the app's shared
 * preferences, and each slider maps a value to an integer index and back. A lazily created
 * singleton tracks MRA mode, and updateMraState sets both mraEnabled and paymentsPerYear. The rate
 * slider, default loan term, bonus points and computeMonthlyPayment all read that state.
 * computeMonthlyPaymentFor takes price, tax and dues from a HomeAnnotation and rate, term and down
 * payment from preferences, then calls computeMonthlyPayment. fetchCurrentInterestRate stores a
 * server rate once, off the main thread, and getInterestRate falls back to it when no rate was
 * saved.
 */
package com.aldevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import app.brand.BrandConfig;
import api.client.MlsApiService;
import com.aldevex.BaseApplication;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.search.HomeAnnotation;

import java.io.IOException;
import java.text.DecimalFormat;

public final class MortgageSettings
{
	/**
	 * The quoted '%' in the percent patterns is a literal, so values are not multiplied by 100
	 * (6.5 formats as "6.5%"); DecimalFormat is not synchronized, so these shared instances should
	 * not be used by two threads at once.
	 */
	public static final DecimalFormat currencyFormat = new DecimalFormat("$###,##0");
	public static final DecimalFormat percentFormatOneDecimal = new DecimalFormat("##0.0'%'");
	public static final DecimalFormat percentFormatTwoDecimal = new DecimalFormat("##0.00'%'");
	public static final DecimalFormat percentFormatThreeDecimal = new DecimalFormat("##0.000'%'");

	/**
	 * Built on the first getInstance call, which every static helper that calls isMra goes
	 * through.
	 */
	private static MortgageSettings instance;
	private boolean mraEnabled;
	/**
	 * 2 in MRA mode and 12 otherwise, set only by updateMraState; the constructor calls it, so it
	 * is never 0 when a payment is computed.
	 */
	private int paymentsPerYear;

	private MortgageSettings()
	{
		mraEnabled = CountryRestrictions.isCanadianMarket();
		// The market flag is passed as force, so a Canadian-market instance always starts in MRA
		// mode and any other instance starts without it.
		updateMraState(mraEnabled);
	}

	public static int getBonusPoints() {
		return MortgageSettings.getInstance().isMra() ? 5 : 0;
	}

	/**
	 * Converts a listing's annual tax to a percent of price, e.g. 3000 on 300000 gives 1.0; a tax
	 * of exactly 0 falls back to the 1.15 default.
	 */
	public static double getTaxRatePercent(HomeAnnotation annotation)
	{
		double tax = annotation.getPropertyTax();
		if (tax != 0)
		{
			return tax / annotation.getPrice() * 100.0;
		}
		else
		{
			return getDefaultTaxRatioPercent();
		}
	}

	// getters
	private static SharedPreferences getPreferences()
	{
		return BaseApplication.getSharedPrefs();
	}
	
	/**
	 * Each matches* method is true when the value lands in the same bucket as the index, e.g.
	 * matchesPriceSlider(1250, 42) and matchesPriceSlider(1299, 42) are both true.
	 */
	public static boolean matchesPriceSlider(int price, int sliderIndex)
	{
		return sliderIndex == toPriceSliderIndex(price);
	}
	
	public static boolean matchesDownPaymentSlider(double downPayment, int sliderIndex)
	{
		return sliderIndex == toDownPaymentSliderIndex(downPayment);
	}
	
	public static boolean matchesTaxSlider(double tax, int sliderIndex)
	{
		return sliderIndex == toTaxSliderIndex(tax);
	}
	
	// -1 indicates that no amount has been saved
	public static double getDownPaymentAmount(Context context) {
		return getPreferences().getFloat("downPaymentAmount", -1.0F);
	}

	public static double getDownPaymentPercent(Context context) {
		// Returns the default 20 after saveDownPaymentAmount, because that call removes this key.
		return getPreferences().getFloat("downPayment", getDefaultDownPercent());
	}

	public static int getHoaDues(Context context) {
		return getPreferences().getInt("hoaDues", 0);
	}

	public static double getHomeOwnersInsurance(Context context) {
		return getPreferences().getFloat("homeOwnersInsurance", 0.0F);
	}

	public static double getInterestRate(Context context) {
		// Three levels of default: a saved rate, else the fetched currentInterestRate, else 5.0.
		return getPreferences().getFloat("interestRate", (float)getCachedInterestRate(context));
	}

	public static int getLoanTerm(Context context) {
		return getPreferences().getInt("loanTerm", getDefaultLoanTerm());
	}

	public static int getPropertyPrice(Context context) {
		return getPreferences().getInt("propertyPrice", getDefaultPropertyPrice());
	}

	public static double getPropertyTax(Context context)
	{
		return getPreferences().getFloat("propertyTax", 0.0F);
	}

	public static boolean matchesLoanSlider(int termInYears, int sliderIndex)
	{
		return sliderIndex == toLoanSliderIndex(termInYears);
	}

	public static boolean matchesPercentSlider(double percent, int sliderIndex)
	{
		return sliderIndex == toPercentSliderIndex(percent);
	}

	// setters
	public static void saveDownPaymentAmount(Context context, float amount)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putFloat("downPaymentAmount", amount);
		// Amount and percent are kept mutually exclusive, so at most one of the two keys is stored
		// at a time.
		editor.remove("downPayment");
		editor.apply();
	}
	
	// change the down payment percent but clear amount so it recalculates correctly
	public static void saveDownPaymentPercent(Context context, float percent)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putFloat("downPayment", percent);
		editor.remove("downPaymentAmount");
		editor.apply();
	}
	
	public static void saveHoaDues(Context context, int hoaDues)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("hoaDues", hoaDues);
		editor.apply();
	}
	
	public static void saveHomeOwnersInsurance(Context context, double insurance)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		// Doubles are narrowed to float for storage, so reads come back with float precision.
		editor.putFloat("homeOwnersInsurance", (float) insurance);
		editor.apply();
	}
	
	public static void saveInterestRate(Context context, double rate)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putFloat("interestRate", (float) rate);
		editor.apply();
	}
	
	public static void saveLoanTerm(Context context, int years)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("loanTerm", years);
		editor.apply();
	}

	public static void savePropertyPrice(Context context, int price)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("propertyPrice", price);
		editor.apply();
	}

	public static void savePropertyTax(Context context, double tax)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putFloat("propertyTax", (float) tax);
		editor.apply();
	}

	/**
	 * Returns a monthly PMI amount; dp is a down payment percent and m a term in months. Example:
	 * price 300000, dp 10, m 360 gives an LTV of 0.9 and an annual rate of 0.0054 on a 270000
	 * loan, so 0.0054 × 270000 / 12 = 121.5.
	 */
	public static double computePmi(double price, double dp, int m)
	{
		double ltvRatio = computeLtvRatio(price, dp);
		double pmiRateAnnual = 0.0;

		// The margin just above 0.8 lets a 20% down payment count as no PMI even if floating-point
		// rounding puts its ratio a hair over 0.8.
		if (ltvRatio < 0.800001)
		{
			// 0% PMI
		}
		else
		{
			// A term of exactly 300 months uses the lower table.
			if (m > 300) // 25 years * 12 months
			{
				if (ltvRatio <= 0.85)
				{
					pmiRateAnnual = 0.0035;
				}
				else if (ltvRatio <= 0.9)
				{
					pmiRateAnnual = 0.0054;
				}
				else if (ltvRatio <= 0.95)
				{
					pmiRateAnnual = 0.0072;
				}
				else
				{
					pmiRateAnnual = 0.0115;
				}
			}
			else
			{
				// rates for loans of 25 years or less
				if (ltvRatio <= 0.85)
				{
					pmiRateAnnual = 0.003;
				}
				else if (ltvRatio <= 0.9)
				{
					pmiRateAnnual = 0.0049;
				}
				else if (ltvRatio <= 0.95)
				{
					pmiRateAnnual = 0.0067;
				}
				else
				{
					pmiRateAnnual = 0.011;
				}
			}
			
			// loan amount after the down payment
			price = adjustForMraDiscount(price, dp, false);

			// Because false was passed above, no MRA surcharge applies and price is now the loan
			// amount; this step makes the value a monthly dollar amount rather than a rate.
			pmiRateAnnual *= price / 12.0;
		}
		
		return pmiRateAnnual;
	}

	/**
	 * Example: 7.3 gives round(14.6) = 15; 25.3 gives round(45.3) = 45; anything above 50 is
	 * capped at index 70.
	 */
	public static int toRateSliderIndex(double rate)
	{
		if (rate < 0.0)
			rate = 0.0;

		int sliderIndex;
		if (rate <= 20.0) // up until 20%, increments of 0.5%
		{
			sliderIndex = (int) Math.round(rate / 0.5);
		}
		else             // above 20%, whole number percents at indices 41 to 70
		{
			sliderIndex = (int) Math.min(70, Math.round(rate - 20.0 + 40.0));
		}

		return sliderIndex;
	}
	
	/**
	 * Buckets truncate: 1099 gives 40 and 1250 gives 42; the cap of 66 corresponds to 10000.
	 */
	public static int toPriceSliderIndex(int price)
	{
		if (price < 0)
			price = 0;

		int sliderIndex;
		if (price <= 1000)  // up until 1000, increments of 25
		{
			sliderIndex = price / 25;
		}
		else if (price <= 2000) // 1000 to 2000, increments of 100
		{
			sliderIndex = 40 + (price - 1000) / 100;
		}
		else    // over 2000, increments of 500
		{
			sliderIndex = Math.min(66, 50 + (price - 2000) / 500);
		}

		return sliderIndex;
	}
	
	public static int toDownPaymentSliderIndex(double downPayment)
	{
		// Steps of 0.05 capped at index 40 (2.0); e.g. 1.23 gives round(24.6) = 25.
		return (int) Math.min(40, Math.round((downPayment < 0 ? 0 : downPayment) / 0.05));
	}
	
	public static int toTaxSliderIndex(double tax)
	{
		// Steps of 0.125 capped at index 80 (10.0); e.g. the 1.15 default gives round(9.2) = 9.
		return (int) Math.min(80, Math.round((tax < 0 ? 0 : tax) / 0.125));
	}
	
	// converts a slider value to an interest rate
	// rates up to 20 have .5 increments, then integer increments after that
	public static double fromRateSliderIndex(int sliderIndex)
	{
		// In MRA mode, indices below 41 start at 5.0, so index 4 gives 7.0 instead of 2.0; index
		// 45 gives 25 in both modes.
		if (sliderIndex < 41)
		{
			if (MortgageSettings.getInstance().isMra())
				return 5.0 + .5 * sliderIndex;
			else
				return .5 * sliderIndex;
		}
		else
		{
			return 20 + (sliderIndex - 40);
		}
	}

	/**
	 * Four bands that truncate, capped at 210 (2,000,000); e.g. 250000 gives 50 + 150000/5000 =
	 * 80.
	 */
	public static int toLoanSliderIndex(int term)
	{
		if (term < 0) 
			term = 0;

		int sliderIndex;
		if (term <= 100000)  // up until 100k, increments of 2k
		{
			sliderIndex = term / 2000;
		}
		else if (term <= 600000) // 100k to 600k, increments of 5k
		{
			sliderIndex = 50 + (term - 100000) / 5000;
		}
		else if (term <= 1000000)    // 600k to 1 mill, 10k increments
		{
			sliderIndex = 150 + (term - 600000) / 10000;
		}
		else// over 1 mill, 50k increments
		{
			sliderIndex = Math.min(210, 190 + (term - 1000000) / 50000);
		}

		return sliderIndex;
	}
	
	public static int toPercentSliderIndex(double percent)
	{
		// Steps of 0.05 capped at index 100 (5.0).
		return (int) Math.min(100, Math.round((percent < 0 ? 0 : percent) / 0.05));
	}

	public static boolean matchesRateSlider(double rate, int sliderIndex)
	{
		return sliderIndex == toRateSliderIndex(rate);
	}

	/** Must be called from a background thread. */
	public static void fetchCurrentInterestRate()
	{
		// make sure we're on a background thread
		boolean mainThread = (Thread.currentThread() == Looper.getMainLooper().getThread());
		// Throws so that the service call, which can raise IOException, never blocks the UI
		// thread.
		if (mainThread)
			throw new RuntimeException("getCurrentInterestRate must be called from a background thread");

		// don't fetch if we've already got it
		SharedPreferences prefs = BaseApplication.getSharedPrefs();
		// Once a positive rate is stored, every later call returns here; a failed or non-positive
		// fetch leaves the key absent, so the next call tries again.
		if (prefs.contains("currentInterestRate"))
			return;
		
		// make the call
		try {
			MlsApiService service = MlsApiService.getInstance();
			double rate = service.getMortgageRate();
			if (rate > 0) {
				SharedPreferences.Editor editor = prefs.edit();
				// Scaled by 100 to the percent form that getInterestRate returns, e.g. 0.065 is
				// stored as 6.5.
				editor.putFloat("currentInterestRate", (float)(rate * 100.0));
				editor.apply();
			}
		} catch (AldeVexException e) {
			// don't bother alerting the user since field still has some value
		} catch (IOException ex) {
			// don't bother alerting the user since field still has some value
		} catch (IllegalStateException e) {
			// don't bother alerting the user since field still has some value
		}
	}

	private static double getCachedInterestRate(Context context)
	{
		// 5.0 is used until fetchCurrentInterestRate has stored a rate.
		return getPreferences().getFloat("currentInterestRate", 5.0F);
	}

	private static int getDefaultLoanTerm()
	{
		if (MortgageSettings.getInstance().isMra())
			return 25;
		else
			return 30;
	}

	public static int getRoundedAnnotationValue(HomeAnnotation annotation)
	{
		double actualValue = annotation.getAssociationDues();
		// Math.round rounds halves up, so dues of 149.5 become 150.
		return (int)Math.round(actualValue);
	}

	public static MortgageSettings getInstance()
	{
		// Created on first use; every later call returns the same object, whose mode changes only
		// through updateMraState.
		if (instance == null)
		{
			instance = new MortgageSettings();
		}

		return instance;
	}

	private static double adjustForMraDiscount(double price, double dp, boolean mra)
	{
		// percentage added to the loan for low down payments
		double discountAmount = 0;
		// The surcharge needs both MRA mode and the mra argument. It shrinks as dp rises and is 0
		// at 20 or more; e.g. price 500000 with dp 5 gives 475000 × 1.036 = 492100.
		if (MortgageSettings.getInstance().isMra() && mra)
		{
			if (dp < 10)
			{
				discountAmount = 3.6;
			}
			else if (dp < 15)
			{
				discountAmount = 2.4;
			}
			else if (dp < 20)
			{
				discountAmount = 1.8;
			}
		}

		// loan amount after the down payment, increased by the percentage above
		return price * (1 - dp / 100.0) * (discountAmount / 100.0 + 1);
	}

	public boolean isMra()
	{
		return mraEnabled;
	}

	public double computeMonthlyPayment(double price, double downPayment, double annualRatePercent, int yearCount, double annualPropertyTaxRatePercent,
		double annualHomeInsuranceRatePercent, int monthlyHoaDues, boolean forceDisplayMraDiscountState, boolean mra)
	{
		double principal = adjustForMraDiscount(price, downPayment, mra);
		
		// convert to monthly rate
		int n = toMonths(yearCount);
		double r = annualRatePercent / 100.0;
		// Converts the nominal annual rate, compounded paymentsPerYear times, to an effective
		// monthly rate: at 6%, 12 gives 0.005 and 2 gives (1.03)^(1/6) − 1 ≈ 0.00494.
		double i = Math.pow(r / paymentsPerYear + 1.0, (double)paymentsPerYear / 12.0) - 1;

		// assign numerator and denominator
		double num = i > 0
			? principal * i * Math.pow(1 + i, n)
			: principal;
		// A rate of 0 or less uses principal / n as a straight split, which also avoids dividing
		// by zero. Otherwise it is the annuity formula; e.g. 240000 at 6% for 30 years gives about
		// 1438.92.
		double denom = i > 0
			? Math.pow(1 + i, n) - 1.0
			: n;

		// compute base monthly payment;
		double mortgagePayment = num / denom;
		
		// compute pmi, if applicable
		double monthlyPmi = computePmi(price, downPayment, n);
		// PMI is added only when the caller forces it and the instance is not in MRA mode.
		double pmiCost = (forceDisplayMraDiscountState && !mraEnabled)
			? monthlyPmi
			: 0;
		
		// calculate everything else
		double propertyTax = price * annualPropertyTaxRatePercent / getPercentScale();
		// As with property tax, an annual percent of price becomes a monthly amount through
		// getPercentScale (100 × 12); e.g. 300000 at 0.35% gives 87.5.
		double homeOwnersInsurance = price * annualHomeInsuranceRatePercent / getPercentScale();
		double totalCost = mortgagePayment + propertyTax + homeOwnersInsurance + monthlyHoaDues + pmiCost;

		return totalCost;
	}
	
	public double computeMonthlyPaymentFor(HomeAnnotation annotation)
	{
		// get settings
		final double DEFAULT_HOME_INSURANCE_RATE_PERCENT = getDefaultPropertyTaxRate();

		double price = annotation.getPrice();
		// Becomes the default 20 when the user last saved a dollar amount instead of a percent.
		double downPercent = MortgageSettings.getDownPaymentPercent(BaseApplication.getAppContext());
		double rate = MortgageSettings.getInterestRate(BaseApplication.getAppContext());
		int years = MortgageSettings.getLoanTerm(BaseApplication.getAppContext());
		double propertyTaxPercent = getTaxRatePercent(annotation);
		// The insurance percent is the 0.35 from getDefaultPropertyTaxRate; saved insurance, tax
		// and dues preferences are not read on this path.
		double homeInsurancePercent = DEFAULT_HOME_INSURANCE_RATE_PERCENT;
		int hoaDues = getRoundedAnnotationValue(annotation);
		
		// Both flags are false, so this total has no PMI and no MRA surcharge.
		return computeMonthlyPayment(price, downPercent, rate, years, propertyTaxPercent, homeInsurancePercent, hoaDues, false, false);
	}

	public void updateMraState(boolean force)
	{
		if (CountryRestrictions.isCanadianMarket())
		{
			// Markets with a single valid country always use MRA; otherwise an office address in
			// Canada or force turns it on.
			if (CountryRestrictions.getValidCountryCount() == 1)
			{
				mraEnabled = true;
			}
			else if (BrandConfig.getInstance().getBoolean("mraMlsSwitchingEnabled") && !MlsSwitcher.getInstance().getCurrentOfficeAddress().isEmpty()
				&& CountryRestrictions.isCanada(MlsSwitcher.getInstance().getCurrentOfficeAddress()))
			{
				mraEnabled = true;
			}
			else if (force)
			{
				mraEnabled = true;
			}
			else
			{
				mraEnabled = false;
			}
		}
		else
		{
			mraEnabled = false;
		}

		// MRA mode compounds twice a year, which changes the effective monthly rate in
		// computeMonthlyPayment.
		if (mraEnabled)
		{
			paymentsPerYear = 2;
		}
		else
		{
			paymentsPerYear = 12;
		}
	}

	private static double computeLtvRatio(double price, double dp)
	{
		// Reduces to 1 − dp/100, e.g. dp 15 gives 0.85, independent of price.
		return (price - dp / 100.0 * price) / price;
	}

	public static int toMonths(int years)
	{
		return 12 * years;
	}

	public static double getPercentScale()
	{
		// 100 to turn a percent into a fraction, times 12 months per year.
		return 1200.0;
	}

	// converts a slider value to a property price
	public static int fromPriceSliderIndex(int sliderIndex)
	{
		// up to 1000, increments of 25
		if (sliderIndex < 41)
		{
			return 25 * sliderIndex;
		}
		// 1000 to 2000, increments of 100
		else if (sliderIndex < 51)
		{
			// Index 42 gives 1000 + 2 × 100 = 1200, the inverse of toPriceSliderIndex(1200).
			return 1000 + (sliderIndex - 40) * 100;
		}
		// 2000 and up, increments of 500
		else
		{
			return 2000 + (sliderIndex - 50) * 500;
		}
	}

	// converts a slider value to a down payment percentage
	public static double fromDownPaymentSliderIndex(int sliderIndex)
	{
		return 0.05 * sliderIndex;
	}

	public static double fromTaxSliderIndex(int sliderIndex)
	{
		// Index 9 gives 1.125, the nearest step to the 1.15 default tax ratio.
		return 0.125 * sliderIndex;
	}

	public static int fromLoanSliderIndex(int sliderIndex)
	{
		// up to 100k, 2k increments
		if (sliderIndex < 51)
		{
			return sliderIndex * 2000;
		}
		// 100k to 600k, 5k increments
		else if (sliderIndex < 151)
		{
			// Index 80 gives 100000 + 30 × 5000 = 250000, matching toLoanSliderIndex(250000).
			return 100000 + (sliderIndex - 50) * 5000;
		}
		// 600k to 1 mill, 10k increments
		else if (sliderIndex < 191)
		{
			return 600000 + (sliderIndex - 150) * 10000;
		}
		// 1 mill and up, 50k increments
		else
		{
			return 1000000 + (sliderIndex - 190) * 50000;
		}
	}

	public static double fromPercentSliderIndex(int sliderIndex)
	{
		return 0.05 * sliderIndex;
	}

	private static int getDefaultDownPercent()
	{
		return 20;
	}

	public static double getDefaultPropertyTaxRate()
	{
		// Also used by computeMonthlyPaymentFor as the home insurance percent.
		return .35;
	}

	private static int getDefaultPropertyPrice()
	{
		return 250000;
	}

	public static double getDefaultTaxRatioPercent()
	{
		return 1.15;
	}
}
