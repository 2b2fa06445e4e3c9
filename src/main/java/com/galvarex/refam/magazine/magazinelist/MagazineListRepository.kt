/*
 * Holds the presenter reference and adds no members to the repository contract.
 */
package com.galvarex.refam.magazine.magazinelist

class MagazineListRepository (private val magazineListPresenter: MagazineListContract.Presenter) : MagazineListContract.Repository {

}
