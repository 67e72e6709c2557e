package Data.Services;

import Data.Dao.FrequencyDAO;
import Data.Entities.Frequency;
import Data.Models.FrequencyModel;

import java.util.List;

/**
 * Use this object for access to FrequencyDAO methods and data.
 * Use this in the models and controllers of GUI.
 */
public class FrequencyService {
  final FrequencyDAO frequencyDAO;

  /**
   * FrequencyService Constructor. Throws an exception when dataBasePath is empty.
   *
   * @param dataBasePath target DataBase path.
   * @throws Exception when the dataBasePath is empty or null.
   */
  public FrequencyService(String dataBasePath) throws Exception {
    // Empty or null paths are rejected before any DAO is created.
    if (dataBasePath == null || dataBasePath.isEmpty()) {
      throw new Exception("Data base path cannot be empty or null");
    }
    this.frequencyDAO = new FrequencyDAO(dataBasePath);
  }

  /**
   * Select all frequency records, associated with selected parent.
   *
   * @param parentId parent id.
   * @return all Frequency records.
   */
  public List<Frequency> getAll(int parentId) {
    return frequencyDAO.getAll(parentId);
  }

  /**
   * Select all frequency records.
   *
   * @return all Frequency records.
   */
  public List<Frequency> getAll() {
    return frequencyDAO.getAll();
  }

  /**
   * Save single frequency record to DB.
   *
   * @param frequency the thing saved.
   */
  public void save(Frequency frequency) {
    this.frequencyDAO.save(frequency);
  }

  /**
   * Save list of frequencies to DB.
   *
   * @param frequencyList list of Frequency objects.
   */
  public void save(List<Frequency> frequencyList) {
    this.frequencyDAO.save(frequencyList);
  }

  /**
   * Updates every frequency record in the list.
   */
  public void update(List<Frequency> frequencyList) {
    this.frequencyDAO.update(frequencyList);
  }

  public void update(Frequency frequency) {
    this.frequencyDAO.update(frequency);
  }

  /**
   * Passes the models straight to the DAO; unlike the other methods here, no entity conversion is
   * done.
   */
  public void updateFrequencyOptions(List<FrequencyModel> frequencyModelList) {
    this.frequencyDAO.updateFrequencyOptions(frequencyModelList);
  }

  /**
   * Delegates to reSaveFrequencyList with the models unchanged.
   */
  public void reSaveFrequencyModelList(List<FrequencyModel> frequencyModelList) {
    this.frequencyDAO.reSaveFrequencyList(frequencyModelList);
  }

  /**
   * Delete all frequency records according to received list.
   *
   * @param frequencyList target model.
   */
  public void delete(List<Frequency> frequencyList) {
    this.frequencyDAO.delete(frequencyList);
  }

  /**
   * Delete received frequency record.
   *
   * @param frequency target to delete.
   */
  public void delete(Frequency frequency) {
    this.frequencyDAO.delete(frequency);
  }
} /* end FrequencyService */
